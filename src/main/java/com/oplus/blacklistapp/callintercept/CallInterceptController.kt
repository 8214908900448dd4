/*
 * Fans one SIM-state receiver out to every registered listener, calling onHotPlugOut with the slot
 * of a card reported absent. The receiver is registered with the first listener and unregistered
 * when the last one leaves. Every change to the listener set and to receiverContext happens under
 * the set's lock.
 */
package com.oplus.blacklistapp.callintercept

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import appcontext.AppContextHolder

/**
 * Tells the screens when a SIM card is taken out of its slot (SIM_STATE_CHANGED with state ABSENT).
 */
class CallInterceptController private constructor() {
    interface Listener {
        fun onHotPlugOut(slot: Int)
    }

    /**
     * LinkedHashSet calls listeners in registration order and ignores a listener that is added
     * twice.
     */
    private val listeners = LinkedHashSet<Listener>()
    private var receiverContext: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(EXTRA_SIM_STATE) != SIM_STATE_ABSENT) return
            // Prefers the platform slot-index extra, falls back to "slot", and uses 0 when neither
            // is present.
            val slot = intent.getIntExtra(EXTRA_SLOT_INDEX, intent.getIntExtra("slot", 0))
            // Iterates a copy taken under the lock, so a listener that unregisters itself during
            // the call does not break the loop.
            synchronized(listeners) { listeners.toList() }.forEach { it.onHotPlugOut(slot) }
        }
    }

    fun register(listener: Listener) {
        synchronized(listeners) {
            listeners.add(listener)
            // The receiver lives on the current application's context.
            val context = AppContextHolder.context
            if (receiverContext !== context) {
                // A failure to unregister from the old context is ignored, so the new registration
                // still goes ahead.
                receiverContext?.let { runCatching { it.unregisterReceiver(receiver) } }
                context.registerReceiver(receiver, IntentFilter(ACTION_SIM_STATE_CHANGED), Context.RECEIVER_EXPORTED)
                receiverContext = context
            }
        }
    }

    fun unregister(listener: Listener) {
        synchronized(listeners) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                receiverContext?.unregisterReceiver(receiver)
                receiverContext = null
            }
        }
    }

    companion object {
        const val ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED"
        const val EXTRA_SIM_STATE = "ss"
        const val SIM_STATE_ABSENT = "ABSENT"
        const val EXTRA_SLOT_INDEX = "android.telephony.extra.SLOT_INDEX"

        private val INSTANCE = CallInterceptController()

        @JvmStatic
        fun getInstance(): CallInterceptController = INSTANCE
    }
}
