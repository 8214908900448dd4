/*
 * Forwards each log level coming from the remote-config library's LogAdapter to the tracker's own
 * LogHelper logger. The tag, format, throwable and arguments pass through unchanged. Every method
 * returns true after forwarding.
 */
package com.oplus.nearx.track.internal.remoteconfig

import app.cache.LogAdapter
import com.oplus.nearx.track.internal.utils.LogHelper

class RemoteConfigLogCallback : LogAdapter.LogCallback {

    override fun info(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean {
        // The spread operator passes the vararg array on as separate arguments rather than as one
        // nested array.
        LogHelper.getLogger().info(tag, format,e, *obj)
        return true
    }

    override fun warn(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean {
        LogHelper.getLogger().warn(tag, format,e, *obj)
        return true
    }

    override fun debug(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean {
        LogHelper.getLogger().debug(tag, format,e, *obj)
        return true
    }

    override fun error(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean {
        LogHelper.getLogger().error(tag, format,e, *obj)
        return true
    }

    override fun verbose(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean {
        LogHelper.getLogger().verbose(tag, format,e, *obj)
        return true
    }
}
