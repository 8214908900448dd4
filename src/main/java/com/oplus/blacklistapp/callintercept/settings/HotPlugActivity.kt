/*
 * Registers each screen with the SIM-state controller when it is created and unregisters it when
 * it is destroyed. The screen finishes on any card removal, whichever slot that comes from.
 * Subclasses can hide the action bar by overriding isCustomToolbarEnabled.
 */
package com.oplus.blacklistapp.callintercept.settings

import android.os.Bundle
import com.oplus.blacklistapp.activities.BaseActivity
import com.oplus.blacklistapp.callintercept.CallInterceptController

/**
 * Base of the per-SIM settings screens: closes when a SIM card is taken out.
 */
open class HotPlugActivity : BaseActivity(), CallInterceptController.Listener {
    /** Whether the screen draws its own toolbar; otherwise its content brings one. */
    open val isCustomToolbarEnabled: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isCustomToolbarEnabled) supportActionBar?.hide()
        CallInterceptController.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        CallInterceptController.getInstance().unregister(this)
    }

    override fun onHotPlugOut(slot: Int) {
        finish()
    }
}
