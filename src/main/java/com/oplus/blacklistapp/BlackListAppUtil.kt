package com.oplus.blacklistapp

import android.app.Application
import android.content.Context
import app.cache.init.CacheInitializer
import app.featureoption.FeatureOption
import app.preload.Preloader
import appcontext.AppContextHolder
import com.coui.responsiveui.config.a_2
import com.oplus.blacklistapp.framework.grpc.VirtualSupportUtils
import config.CloudConfigHolder

/**
 * The app's start: the context holder first, then what the app keeps warm.
 */
class BlackListAppUtil {
    companion object {
        @JvmStatic
        fun attach(base: Context, app: Application) {
            AppContextHolder.context = app
        }

        @JvmStatic
        fun init(app: Application) {
            FeatureOption.init(app)
            VirtualSupportUtils.init()
            CacheInitializer.init()
            Preloader.preloadRecognition(app)
            CloudConfigHolder.init(app)
        }

        /** Keeps the app-wide window state in step with the new configuration. */
        @JvmStatic
        fun onConfigChanged() {
            val context = AppContextHolder.context
            a_2.f(context).m(context.resources.configuration)
        }
    }
}
