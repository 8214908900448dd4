package com.oplus.widget

import android.app.Activity
import app.cursor.SpecialNameAdapter
import app.cache.init.RawIds
import app.cache.init.StringArrayIds
import com.oplus.utils.EditModeActions
import com.oplus.utils.SelectionListener

/**
 * Edit mode of a list screen: the selected ids among all ids, the title they give, select all.
 */
class EditModeHandler(
    private val activity: Activity,
    private val adapter: SpecialNameAdapter?,
    private val actions: EditModeActions,
    private val selectionListener: SelectionListener,
    private val mode: Mode,
) {
    enum class Mode { SPECIAL_NAME_MODE }

    private var editMode = false
    private var allIds: Set<Long> = emptySet()
    private var selectedIds: Set<Long> = emptySet()

    fun isEditMode(): Boolean = editMode

    fun enterEditMode() {
        editMode = true
        actions.onEnterEditMode()
    }

    fun exitEditMode() {
        editMode = false
        actions.onExitEditMode()
    }

    fun setAllIds(ids: Set<Long>) {
        allIds = ids
    }

    fun setSelectedIds(ids: Set<Long>) {
        selectedIds = ids
    }

    fun selectedCount(): Int = selectedIds.size

    /** "Select items" with nothing selected, else "N selected". */
    fun selectionTitle(): String? {
        val count = selectedCount()
        return if (count == 0) {
            activity.getString(StringArrayIds.select_items)
        } else {
            activity.resources.getQuantityString(RawIds.items_selected, count, count)
        }
    }

    /** Selects every row, or none when all are selected already. */
    fun toggleSelectAll() {
        if (selectedIds.size < allIds.size) {
            selectionListener.onSelectAll()
        } else {
            selectionListener.onSelectNone()
        }
        selectionListener.onSelectionChanged()
        actions.updateTitle()
        adapter?.notifyDataSetChanged()
    }
}
