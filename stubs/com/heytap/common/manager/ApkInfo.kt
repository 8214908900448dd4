// Stand-in for the vendor network SDK's app info: the package of the app that runs it.
package com.heytap.common.manager

import android.content.Context
import app.cache.LogAdapter
import api.ApkInfoProvider

class ApkInfo(context: Context, private val logger: LogAdapter) : ApkInfoProvider {
    override val packageName: String = context.packageName
}
