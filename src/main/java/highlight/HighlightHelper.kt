/*
 * Fades a view's background once: it lights up at once, then after 300 ms fades to transparent
 * over 1.5 s.
 */
package highlight

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View

/**
 * Flashes a row (e.g. the one a settings search points at): its background fades from the
 * highlight colour back to none.
 */
class HighlightHelper(private val view: View) {
    fun highlight() {
        ValueAnimator.ofObject(ArgbEvaluator(), HIGHLIGHT_COLOR, Color.TRANSPARENT).apply {
            duration = 1500
            startDelay = 300
            addUpdateListener { view.setBackgroundColor(it.animatedValue as Int) }
            // Set before start so the row shows the colour during the delay, before any update
            // arrives.
            view.setBackgroundColor(HIGHLIGHT_COLOR)
            start()
        }
    }

    companion object {
        const val HIGHLIGHT_COLOR = 0x661E6FD9
    }
}
