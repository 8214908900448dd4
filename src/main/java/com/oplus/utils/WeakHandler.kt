/*
 * Handler that holds its target only through a weak reference and passes each message to
 * subclasses together with the live target.
 */
package com.oplus.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

abstract class WeakHandler<T>(looper: Looper, target: T) : Handler(looper) {
    @JvmField
    val target: WeakReference<T> = WeakReference(target)

    override fun handleMessage(msg: Message) {
        val target = this.target.get()
        // Messages that arrive after the target has been collected are dropped without notice.
        if (target != null) {
            handleMessageWithTarget(msg, target)
        }
    }

    abstract fun handleMessageWithTarget(msg: Message, target: T)
}
