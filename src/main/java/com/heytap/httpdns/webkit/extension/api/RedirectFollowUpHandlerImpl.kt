/*
 * Binds RedirectFollowUpHandler to a HeyCenter, whose logger is read lazily on first access.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.nearx.taphttp.core.HeyCenter

class RedirectFollowUpHandlerImpl(private val heyCenter: HeyCenter) : RedirectFollowUpHandler {

    private val logger by lazy {
        heyCenter.logger
    }

    companion object

}
