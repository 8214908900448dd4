/*
 * Sets up the application's shared state at process start. attach stores the application as the
 * app-wide context and records whether the layout runs right to left. init then starts the feature
 * options, caches, preloading, cloud config and cloud sync. The only state kept here is the
 * singleton's isEnabled flag and the companion's useAltAnimation, which onConfigChanged refreshes.
 */
package com.oplus.blacklistapp

import android.app.Application
import android.content.Context
import android.view.View
import app.cache.init.CacheInitializer
import app.featureoption.FeatureOption
import app.preload.Preloader
import appcontext.AppContextHolder
import com.coui.responsiveui.config.a_2
import com.oplus.blacklistapp.cloudsync.createSyncCompatApi
import com.oplus.blacklistapp.framework.grpc.VirtualSupportUtils
import config.CloudConfigHolder

/**
 * The app's start: the context holder first, then what the app keeps warm.
 */
class BlackListAppUtil {
    /** True while the lists are being rewritten as a whole (screens refuse edit mode meanwhile). */
    @Volatile
    var isEnabled = false

    companion object {
        private val INSTANCE = BlackListAppUtil()

        /** The alternate show/hide animations, for right-to-left layouts. */
        @JvmField
        var useAltAnimation = false

        @JvmStatic
        fun getInstance(): BlackListAppUtil = INSTANCE

        @JvmStatic
        fun attach(base: Context, app: Application) {
            // onConfigChanged reads this context back, so it must be set before any configuration
            // change is handled.
            AppContextHolder.context = app
            useAltAnimation = app.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }

        @JvmStatic
        fun init(app: Application) {
            FeatureOption.init(app)
            VirtualSupportUtils.init()
            CacheInitializer.init()
            Preloader.preloadRecognition(app)
            CloudConfigHolder.init(app)
            // The sync API is configured with setup before its init is called, and apply keeps
            // both calls on the same instance.
            createSyncCompatApi().apply {
                setup(app, false)
                init()
            }
        }

        /** Keeps the app-wide window state in step with the new configuration. */
        @JvmStatic
        fun onConfigChanged() {
            val context = AppContextHolder.context
            a_2.f(context).m(context.resources.configuration)
            useAltAnimation = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }
    }
}
