package com.oplus.blacklistapp.framework.baseui.util.highlight

import highlight.HighlightHelper
import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUIJumpPreference

/**
 * Jump preference that can show a one-shot highlight on its next bind.
 */
class HighLightJumpPreference(
    context: Context,
    attrs: AttributeSet,
) : COUIJumpPreference(context, attrs) {

    @JvmField
    var highlightHelper: HighlightHelper? = null

    var highlightPending: Boolean = false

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
    }
}
