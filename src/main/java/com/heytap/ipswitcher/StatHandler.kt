/*
 * Reports statistics events, but reportEvent only writes the event name and its key-value pairs
 * through the optional logger.
 */
package com.heytap.ipswitcher

import android.content.Context
import app.cache.LogAdapter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.b_2
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatHandler(
    val context: Context,
    private val statRate: Int = HttpStatHelper.m,
    private val statistics: b_2?,
    private val logger: LogAdapter?,
    private val executor: Executor = Executors.newSingleThreadExecutor()
) {

    private val packageName: String by lazy {
        context.packageName
    }

    private val versionCode: Int by lazy {
        // A failed package lookup gives version code 0.
        kotlin.runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }.getOrDefault(0)
    }

    fun reportEvent(event: String, vararg keyValue: Pair<String, String>) {
        logger?.log("IPv6 StatHandler", "event $event,value ${keyValue.contentToString()}")
    }

}
