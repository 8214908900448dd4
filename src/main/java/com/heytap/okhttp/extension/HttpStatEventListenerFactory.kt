package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.e_2
import okhttp3.q_2

class HttpStatEventListenerFactory private constructor(internal val factory: q_2.c_2, private val center: HeyCenter?) : q_2.c_2 {

    override fun a(call: e_2): q_2 {
        val httpStatHelper = center?.getComponent(HttpStatHelper::class.java)
        // Each call gets a listener wrapping the inner factory's one; with no center, stat context
        // and helper are null.
        return StatsEventListener(factory.a(call), center?.statContext, httpStatHelper)
    }

    companion object {

        /**
         * Rewrapping reuses the inner factory so wrappers never stack; the new center replaces the
         * old one.
         */
        fun wrap(factory: q_2.c_2, center: HeyCenter?): q_2.c_2 = if (factory is HttpStatEventListenerFactory) {
            HttpStatEventListenerFactory(
                factory.factory,
                center
            )
        } else {
            HttpStatEventListenerFactory(factory, center)
        }
    }
}
