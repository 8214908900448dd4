package com.oplus.utils

/** What a screen does when its list enters or leaves edit mode. */
interface EditModeActions {
    fun switchToolbarMode(isNormalMode: Boolean)

    fun onEnterEditMode()

    fun onExitEditMode()

    fun updateTitle()

    fun setDefaultTitle()

    fun setSelectAllVisible(visible: Boolean)
}
