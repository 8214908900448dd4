package dialogs

import android.view.View
import android.widget.AdapterView

/** Clicks and long clicks on list rows. */
interface ItemEventListener {
    fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)

    fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean
}
