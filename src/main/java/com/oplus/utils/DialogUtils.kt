/*
 * Shows a COUI dialog that cannot be cancelled and sets its title text. It then links the
 * animation view to the moments its window is attached and detached.
 */
package com.oplus.utils

import android.content.Context
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.anim.EffectiveAnimationView

object DialogUtils {

    @JvmStatic
    fun showTitledDialog(context: Context?, title: String): AlertDialog? {
        // A null context returns null and shows nothing, so callers must handle a missing dialog.
        if (context == null) return null
        val dialog = COUIAlertDialogBuilder(context, styles.DialogStyles.animationDialogTheme)
            .setCancelable(false)
            .show()
        dialog.setCanceledOnTouchOutside(false)
        // Runs after show(), so the title and animation views are looked up in a window whose
        // content has already been created.
        bindDialogTitle(dialog, title)
        return dialog
    }

    fun bindDialogTitle(dialog: AlertDialog?, title: String) {
        val window = dialog?.window ?: return
        val decorView = window.decorView ?: return
        // This may be null if the layout has no such view, and the listener then does nothing.
        val effectiveAnimationView = decorView.findViewById<EffectiveAnimationView>(resources.ViewIds.animationView)
        decorView.findViewById<TextView>(resources.ViewIds.titleView)?.text = title
        decorView.viewTreeObserver?.addOnWindowAttachListener(DialogWindowAttachListener(effectiveAnimationView))
    }

    /**
     * Holds the animation view, which may be null, and passes window attach and detach events on
     * to it.
     */
    class DialogWindowAttachListener(
        private val view: EffectiveAnimationView?
    ) : ViewTreeObserver.OnWindowAttachListener {
        override fun onWindowAttached() {
            view?.v()
        }

        override fun onWindowDetached() {
            view?.u()
        }
    }
}
