/*
 * Wraps an okhttp EventListener.Factory so that each call gets a StatsEventListener around the
 * wrapped factory's listener. When a center is set, that listener also receives the HeyCenter's
 * stat context and its HttpStatHelper component.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.Call
import okhttp3.EventListener

class HttpStatEventListenerFactory private constructor(internal val factory: EventListener.Factory, private val center: HeyCenter?) : EventListener.Factory {

    override fun create(call: Call): EventListener {
        val httpStatHelper = center?.getComponent(HttpStatHelper::class.java)
        return StatsEventListener(factory.create(call), center?.statContext, httpStatHelper)
    }

    companion object {

        /**
         * Rewrapping takes the inner factory, so stats listeners never stack.
         */
        fun wrap(factory: EventListener.Factory, center: HeyCenter?): EventListener.Factory = if (factory is HttpStatEventListenerFactory) {
            HttpStatEventListenerFactory(
                factory.factory,
                center
            )
        } else {
            HttpStatEventListenerFactory(factory, center)
        }
    }
}
