/*
 * Marks a list item as selected through whichever selection method its layout type provides.
 */
package com.oplus.utils

import android.view.View
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.oplus.widget.SelectItemLayout

object SelectItemUtils {
    @JvmStatic
    fun setItemSelected(view: View?, selected: Boolean) {
        // Views of any other type, and null, are left unchanged.
        when (view) {
            is SelectItemLayout -> view.setChecked(selected)
            is COUICardListSelectedItemLayout -> view.setIsSelected(selected)
        }
    }
}
