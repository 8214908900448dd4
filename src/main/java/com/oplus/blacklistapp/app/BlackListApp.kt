/*
 * Application entry point that sets the app up in two lifecycle phases. attachBaseContext installs
 * a crash handler, merges caches, attaches BlackListAppUtil and preloads. onCreate then
 * initializes BlackListAppUtil, and configuration changes are forwarded to it. Each phase runs
 * inside a begin/end trace pair.
 */
package com.oplus.blacklistapp.app

import app.preload.Preloader
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.Log

import com.oplus.blacklistapp.BlackListAppUtil
import com.oplus.utils.TraceUtils

import app.util.CacheInit
import app.util.CrashHandler

class BlackListApp : Application() {
    companion object {
        private const val TAG: String = "BlackListApp"
    }

    /**
     * Returns this instance itself, so callers get the subclass rather than the base context's
     * application context.
     */
    override fun getApplicationContext(): Context {
        return this
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        TraceUtils.beginTrace("attachBaseContext")
        Log.i(TAG, "attachBaseContext----> start")
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(context))
        CacheInit.mergeCaches()
        // baseContext is only set once super.attachBaseContext has run above.
        BlackListAppUtil.attach(baseContext, this)
        Preloader.preload(this)
        Log.i(TAG, "attachBaseContext----> end")
        TraceUtils.endTrace()
    }

    override fun onCreate() {
        super.onCreate()
        TraceUtils.beginTrace("onCreate")
        Log.i(TAG, "onCreate----> start")
        BlackListAppUtil.init(this)
        Log.i(TAG, "onCreate----> end")
        TraceUtils.endTrace()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        BlackListAppUtil.onConfigChanged()
    }
}
