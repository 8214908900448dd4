// Stand-in for the vendor network SDK's process properties: the process name and the name of the
// SDK's preferences for this process and app id.
package com.heytap.common.manager

import android.app.Application
import android.content.Context
import app.cache.LogAdapter

class ProcessProperties(private val context: Context, private val logger: LogAdapter, private val appId: String) {
    fun processName(): String = Application.getProcessName() ?: context.packageName

    fun spConfigName(): String = "taphttp_" + processName().replace(':', '_') + if (appId.isEmpty()) "" else "_$appId"
}
