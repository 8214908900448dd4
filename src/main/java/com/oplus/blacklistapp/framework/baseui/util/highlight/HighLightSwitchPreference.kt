package com.oplus.blacklistapp.framework.baseui.util.highlight

import highlight.HighlightHelper
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUISwitchPreference

/**
 * Switch preference with a one-shot highlight and an optional summary text direction.
 */
class HighLightSwitchPreference(
    context: Context,
    attrs: AttributeSet,
) : COUISwitchPreference(context, attrs) {

    @JvmField
    var highlightHelper: HighlightHelper? = null

    var highlightPending: Boolean = false

    /**
     * When not -1, applied as the text direction of the summary TextView
     * right after super.onBindViewHolder.
     */
    var summaryTextDirection: Int = -1

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        holder?.itemView?.let {
            // Made for the item view of this bind: the list recycles views, so an earlier one may
            // now show another row.
            highlightHelper = HighlightHelper(it)
        }
        // The flag is cleared on every bind, so a highlight shows once per request.
        if (highlightPending) {
            highlightHelper?.highlight()
        }
        highlightPending = false

        // Set after super binds, so it overrides the direction super left; -1 keeps that
        // direction.
        if (summaryTextDirection != -1) {
            holder?.itemView?.findViewById<TextView>(android.R.id.summary)
                ?.textDirection = summaryTextDirection
        }
    }
}
