/*
 * Relative layout with a fixed background that adds the checked state to its drawable state while
 * setChecked(true) is in effect.
 */
package com.oplus.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.cache.init.DrawableIds
import app.cache.init.MiscIds

class SelectItemLayout(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private var isChecked = false

    init {
        setBackgroundResource(DrawableIds.select_item_background)
    }

    /**
     * Refreshes the drawable state only when the value actually changes; the refresh rebuilds it
     * through onCreateDrawableState.
     */
    fun setChecked(checked: Boolean) {
        if (isChecked != checked) {
            isChecked = checked
            refreshDrawableState()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (isChecked) {
            // One extra slot is reserved for the merged checked state; when unchecked, the plain
            // state is returned.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            View.mergeDrawableStates(drawableState, intArrayOf(MiscIds.state_checked))
            return drawableState
        }
        return super.onCreateDrawableState(extraSpace)
    }
}
