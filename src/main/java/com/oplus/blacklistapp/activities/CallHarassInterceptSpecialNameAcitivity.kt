/*
 * Shows and edits the list of special names kept under the sn_list content URI for one SIM slot,
 * with a header switch bound to the harass_intercept_special_name_number setting for that slot.
 * onCreate builds the header, the adapter, the list and the EditModeHandler in that order,
 * registers two content observers and starts an asynchronous query through
 * SpecialNameQueryHandler. That handler's onQueryComplete swaps the cursor into the adapter,
 * toggles the empty view and refills allIds, which edit mode and the delete flow read.
 * Long-pressing a row enters edit mode, where taps toggle ids in selectedIds and the bottom delete
 * item removes them in one background delete. Adding a name, or turning the switch on, first needs
 * NumberRecogManager to report recognition enabled; otherwise a permission request is made and
 * onActivityResult retries the action.
 */
package com.oplus.blacklistapp.activities

import dialogs.InputDialogHelper
import dialogs.InputDialogListener
import dialogs.ItemEventListener
import dialogs.WarningDialogBuilder
import customize.CustomizeSettingsUtil
import recognition.NumberRecogManager
import settings.SettingsKeys
import app.cache.init.DrawableIds
import app.cache.init.IntegerIds
import app.cache.init.MenuIds
import app.cache.init.RawIds
import app.cache.init.StringArrayIds
import app.cache.init.StringIds
import app.cache.init.ViewIds
import styles.DialogStyles
import app.cursor.SpecialNameAdapter
import android.app.ComponentCaller
import android.content.AsyncQueryHandler
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.database.ContentObserver
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.edittext.COUIEditText
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.statusbar.COUIStatusBarResponseUtil
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.blacklist.database.DatabaseConstants
import com.oplus.blacklistapp.BlackListAppUtil
import com.oplus.blacklistapp.callintercept.CallInterceptController
import com.oplus.blacklistapp.callintercept.settings.PermissionRequester
import com.oplus.blacklistapp.callintercept.settings.SettingsWriter
import com.oplus.utils.BlacklistSync
import com.oplus.utils.CallStatsReporter
import com.oplus.utils.EditModeActions
import com.oplus.utils.IntentExtrasUtil
import com.oplus.utils.ListPositionHelper
import com.oplus.utils.CommonUtils
import com.oplus.utils.SelectItemUtils
import com.oplus.utils.SelectionListener
import com.oplus.utils.SpecialNameCache
import com.oplus.widget.EditModeHandler
import com.oplus.widget.MultiChoiceListview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import icons.NavigationIcons
import labels.NavigationStrings

/**
 * Activity for managing harassment intercept special names (white list).
 */
class CallHarassInterceptSpecialNameAcitivity :
    BaseNavigationActivity(),
    View.OnClickListener,
    ItemEventListener,
    COUIListView.ScrollMultiChoiceListener,
    CallInterceptController.Listener {
    /**
     * Created once in onCreate. It is set to null in onDestroy, so after that isInEditMode reports
     * false and the edit-mode guards below skip their work.
     */
    private var editModeHandler: EditModeHandler? = null
    private var toolbar: COUIToolbar? = null
    /**
     * The bottom-bar delete item. It is enabled only while selectedIds is non-empty, and the
     * selection listener, item clicks and enterEditMode keep that state current.
     */
    private var deleteItem: MenuItem? = null
    private var statusBarUtil: COUIStatusBarResponseUtil? = null
    private var selectAllItem: MenuItem? = null
    private var editItem: MenuItem? = null
    /**
     * Holds the trimmed text from the last confirmed add dialog. It is passed straight to
     * addSpecialName.
     */
    private var newSpecialName: String? = null
    private var queryHandler: SpecialNameQueryHandler? = null
    private var appBarLayout: AppBarLayout? = null
    private var adapter: SpecialNameAdapter? = null
    private var headerView: View? = null
    private var listView: MultiChoiceListview? = null
    private var harassSwitch: COUISwitch? = null
    private var switchLayout: COUICardListSelectedItemLayout? = null
    private var dialog: AlertDialog? = null
    private var dialogBuilder: COUIAlertDialogBuilder? = null
    /**
     * Becomes true the first time the query returns no rows and showEmptyView has been called.
     * Later results only change the visibility of the existing empty view instead of building it
     * again.
     */
    private var emptyTipShown = false
    /**
     * Set by addSpecialName when the slot had no names and the first-add flag was still unset.
     * onQueryComplete uses it once to turn the switch on after the new row shows up.
     */
    private var pendingSwitchEnable = false
    /**
     * The last orientation seen. It lets onConfigurationChanged react only to a real rotation, not
     * to other configuration changes.
     */
    private var orientation = 0
    /**
     * SIM slot read from the "slotId" intent extra, default 0. It scopes the query, the insert,
     * the first-add preference key and the switch setting.
     */
    private var slotId = 0
    /**
     * Makes the next onQueryComplete report the row count once. It is set after an insert
     * completes and after a successful delete.
     */
    private var pendingAddToast = false
    /**
     * Mirrors the _id column of the current cursor. It is rebuilt by loadIds on every query
     * result, and select-all copies it into selectedIds.
     */
    private val allIds: MutableSet<Long> = HashSet<Long>()
    /**
     * The ids checked in edit mode. The same set is handed to the adapter and to EditModeHandler,
     * so it is mutated in place rather than replaced.
     */
    private val selectedIds: MutableSet<Long> = HashSet<Long>()
    private val newSpecialNameHelper = InputDialogHelper()
    /**
     * Watches the per-slot switch setting. onChange can arrive off the main thread, so the switch
     * refresh and adapter redraw are posted to the UI thread.
     */
    private val switchObserver: ContentObserver =
        object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                CommonUtils.logInfo(TAG, "switchContentObserver onChange")
                runOnUiThread {
                    refreshHarassSwitch()
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    /**
     * Any change under sn_list, including inserts and deletes made by this screen, triggers a
     * fresh query so the list follows the provider.
     */
    private val specialNameObserver: ContentObserver =
        object : ContentObserver(queryHandler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                queryHandler?.loadSpecialNames()
            }
        }
    private val permissionRequester: PermissionRequester = PermissionRequester()

    private val selectionListener: SelectionListener =
        object : SelectionListener {
            override fun onSelectionChanged() {
            }

            // Select-all replaces the selection with every loaded id, then pushes it to the
            // adapter and enables delete.
            override fun onSelectAll() {
                selectedIds.clear()
                selectedIds.addAll(allIds)
                adapter?.setCheckedItems(selectedIds)
                deleteItem?.isEnabled = true
            }

            override fun onSelectNone() {
                selectedIds.clear()
                adapter?.setCheckedItems(selectedIds)
                deleteItem?.isEnabled = false
            }
        }

    private val editModeCallback: EditModeActions =
        object : EditModeActions {
            // With isNormalMode true the toolbar shows a close icon that finishes the activity and
            // the edit menu with its select item. With false it shows the common menu with
            // select-all, no navigation icon and a centered selection-count title. Both branches
            // start from a cleared menu, so the menu item fields point at the freshly inflated
            // items.
            override fun switchToolbarMode(isNormalMode: Boolean) {
                toolbar?.menu?.clear()
                if (toolbar != null) {
                    if (isNormalMode) {
                        toolbar!!.setNavigationIcon(NavigationIcons.navigationClose)
                        toolbar!!.setNavigationContentDescription(NavigationStrings.navigationClose)
                        toolbar!!.setIsTitleCenterStyle(false)
                        toolbar!!.setNavigationOnClickListener { this@CallHarassInterceptSpecialNameAcitivity.finish() }
                        toolbar!!.inflateMenu(MenuIds.menu_edit)
                        editItem = toolbar!!.menu.findItem(StringIds.menu_select)
                        setDefaultTitle()
                    } else {
                        menuInflater.inflate(MenuIds.menu_common, toolbar?.menu)
                        toolbar!!.setIsTitleCenterStyle(true)
                        toolbar!!.navigationIcon = null
                        selectAllItem = toolbar?.menu?.findItem(StringIds.menu_select_all)
                        updateTitle()
                    }
                }
            }

            // Both the full id set and the current selection go to EditModeHandler here. This lets
            // it compute counts and toggle select-all against the same sets this activity mutates.
            override fun onEnterEditMode() {
                switchToolbarMode(false)
                adapter?.setEditMode(true)
                if (editModeHandler != null) {
                    editModeHandler!!.setAllIds(allIds)
                    editModeHandler!!.setSelectedIds(selectedIds)
                }
                updateTitle()
            }

            // Leaving edit mode drops the selection and reloads the list, so rows deleted in the
            // background disappear and no checkbox stays checked.
            override fun onExitEditMode() {
                switchToolbarMode(true)
                selectedIds.clear()
                queryHandler?.loadSpecialNames()
                if (adapter != null) {
                    adapter!!.setEditMode(false)
                    adapter!!.setCheckedItems(selectedIds)
                }
                editModeHandler?.setSelectedIds(selectedIds)
            }

            override fun updateTitle() {
                toolbar?.title = editModeHandler?.selectionTitle()
                updateTitleCount()
            }

            override fun setDefaultTitle() {
                toolbar?.setTitle(StringArrayIds.special_name)
            }

            override fun setSelectAllVisible(visible: Boolean) {
                if (editItem != null) {
                    editItem!!.setVisible(visible)
                }
            }

            // Labels the select-all item by comparing the selected count with the adapter's row
            // count. For example, 2 of 3 selected shows select_all, and 3 of 3 shows deselect_all.
            // With no handler or adapter both counts fall back to 0, which gives deselect_all.
            private fun updateTitleCount() {
                val selectedCount = editModeHandler?.selectedCount() ?: 0
                val total = adapter?.getCount() ?: 0
                selectAllItem?.setTitle(
                    if (selectedCount < total) StringArrayIds.select_all else StringArrayIds.deselect_all,
                )
            }
        }

    override fun isInEditMode(): Boolean = if (editModeHandler != null) editModeHandler!!.isEditMode() else false

    override fun onHotPlugOut(slot: Int) {
        CommonUtils.logInfo(TAG, "handleHotPlugOut slot = $slot")
        finish()
    }

    /**
     * In edit mode the back action only leaves edit mode and reports that it was consumed.
     * Otherwise it returns false so the normal back handling runs.
     */
    public override fun onBackIntercepted(): Boolean =
        if (editModeHandler != null && editModeHandler!!.isEditMode()) {
            exitEditMode()
            true
        } else {
            false
        }

    /**
     * Besides switching the toolbar, this disables the header switch and turns on multi-select
     * interaction. Delete starts enabled only if something is already selected: after a long-press
     * one id is selected, so delete is enabled.
     */
    private fun enterEditMode() {
        setEditable(true)
        editModeHandler?.enterEditMode()
        hideInputPanel()
        setListInteraction(true, listView)
        setControlsEnabled(false)
        deleteItem?.isEnabled = selectedIds.size > 0
        adapter?.setSkipAnimation(false)
        updateBottomBar(isInEditMode())
        adapter?.notifyDataSetChanged()
    }

    /**
     * The guard makes a second call, or a call outside edit mode, do nothing. This matters because
     * the delete flow always calls it from the coroutine.
     */
    private fun exitEditMode() {
        if (editModeHandler != null && editModeHandler!!.isEditMode()) {
            setEditable(false)
            editModeHandler?.exitEditMode()
            showInputPanel()
            setListInteraction(false, listView)
            setControlsEnabled(true)
            updateBottomBar(isInEditMode())
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The dialog title comes from a quantity string formatted with the selection size. Nothing is
     * shown when the list is empty or the adapter is gone.
     */
    private fun showRemoveWarning() {
        val count = selectedIds.size
        if (adapter == null || adapter!!.getCount() == 0) {
            return
        }

        val plural = resources.getQuantityString(RawIds.special_name_mismodify, count)
        val title = String.format(plural, count)

        val listener = RemoveWarningListener()
        dialogBuilder =
            WarningDialogBuilder(this@CallHarassInterceptSpecialNameAcitivity, DialogStyles.warning_dialog)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, listener)
                .setNeutralButton(StringArrayIds.delete, listener)

        dialogBuilder!!.create().show()
    }

    /**
     * Rewinds the cursor to before the first row, so every row is read no matter where the adapter
     * left it. Column 0 holds _id because of the projection in loadSpecialNames.
     */
    private fun loadIds(cursor: Cursor) {
        try {
            allIds.clear()
            cursor.moveToPosition(-1)
            while (cursor.moveToNext()) {
                allIds.add(cursor.getLong(0))
            }
        } catch (e: Throwable) {
        }
    }

    override fun onScrollStateChanged(state: Int) {
    }

    /**
     * The adapter is created here, not in setupListView, because it needs the header's switch.
     * onCreate depends on that order when it passes the adapter on.
     */
    private fun initSwitchLayout(view: View) {
        val harassHeader = view.findViewById<TextView?>(StringIds.header_title)
        harassHeader?.setText(StringArrayIds.special_name)
        harassSwitch = view.findViewById<COUISwitch?>(StringIds.white_list_feature_title_id)
        harassSwitch?.setTactileFeedbackEnabled(true)
        adapter = SpecialNameAdapter(this, this, harassSwitch)
        refreshHarassSwitch()
        switchLayout = view.findViewById<COUICardListSelectedItemLayout?>(StringIds.switch_layout)
        switchLayout?.setOnClickListener { onSwitchLayoutClicked(it) }
    }

    private fun setupListView(specialNameAdapter: SpecialNameAdapter?) {
        listView = findViewById<View?>(android.R.id.list) as? MultiChoiceListview
        if (listView != null) {
            listView!!.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
            listView!!.setDivider(null)
            listView!!.setBackground(null)
            listView!!.isVerticalFadingEdgeEnabled = false
            listView!!.adapter = specialNameAdapter
            listView!!.setScrollMultiChoiceListener(this)
            listView!!.isNestedScrollingEnabled = true
        }
    }

    /**
     * Each request code resumes the action that asked for permission: reopening the add dialog, or
     * repeating the switch click. If recognition is still disabled, nothing is retried.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, caller: ComponentCaller) {
        super.onActivityResult(requestCode, resultCode, data, caller)
        if (!NumberRecogManager.isRecogEnabled(this)) {
            return
        }
        when (requestCode) {
            REQUEST_ADD_SN_CODE -> showAddSpecialNameDialog()
            REQUEST_HARASS_SWITCH_CODE -> switchLayout?.callOnClick()
            else -> {}
        }
    }

    override fun onClick(view: View?) {
    }

    /**
     * On a real rotation while the add dialog is open, the input field is removed and re-added to
     * its own parent. That makes it the last child and forces it to be laid out again in the new
     * orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentOrientation = newConfig.orientation
        if (orientation != currentOrientation && dialog != null && dialog!!.isShowing) {
            val inputEditText = dialog!!.findViewById<COUIEditText?>(StringIds.input_edit)
            if (inputEditText != null) {
                val inputLayout = inputEditText.getParent() as ViewGroup
                inputLayout.removeView(inputEditText)
                inputLayout.addView(inputEditText)
            }
        }
        orientation = currentOrientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(IntegerIds.conversation_card_for_special_name)
        toolbar = findViewById<COUIToolbar?>(StringIds.searchActionBar)
        this.setupToolbar()
        orientation = getResources().getConfiguration().orientation
        slotId = IntentExtrasUtil.getIntExtra(getIntent(), "slotId", 0)

        // The header is inflated without a parent because the list attaches it later with
        // addHeaderView.
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        headerView = inflater?.inflate(IntegerIds.title_layout, null)
        if (headerView != null) {
            initSwitchLayout(headerView!!)
        }

        // The adapter must exist before this call. That requires the header to have been inflated
        // and initSwitchLayout to have run.
        setupListView(adapter)
        listView?.addHeaderView(headerView)

        // EditModeHandler receives the same adapter and the callbacks defined above, so it can
        // drive toolbar titles and selection from this activity's state.
        if (editModeHandler == null) {
            editModeHandler =
                EditModeHandler(
                    this,
                    adapter,
                    editModeCallback,
                    selectionListener,
                    EditModeHandler.Mode.SPECIAL_NAME_MODE,
                )
        }
        appBarLayout = findViewById<AppBarLayout?>(StringIds.appBarLayout)
        val viewTreeObserver = appBarLayout?.getViewTreeObserver()
        if (viewTreeObserver != null) {
            // Add layout listener to adjust list margin after layout
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    // The listener removes itself on the first pass, so the margin is applied
                    // once. The list's top margin becomes the app bar height plus margin_base; for
                    // example 168 px plus 16 px gives 184 px. Clip-to-padding is turned off so
                    // rows can scroll under that area.
                    override fun onGlobalLayout() {
                        val appBar = appBarLayout ?: return
                        appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        val appBarHeight = appBar.getMeasuredHeight()
                        if (listView != null) {
                            listView!!.setClipToPadding(false)
                            val params =
                                listView!!
                                    .getLayoutParams() as? ViewGroup.MarginLayoutParams
                            if (params != null) {
                                val baseSpacing = listView!!.getResources().getDimensionPixelSize(ViewIds.margin_base)
                                params.topMargin = appBarHeight + baseSpacing
                            }
                            listView!!.setLayoutParams(params)
                        }
                    }
                },
            )
        }

        queryHandler = SpecialNameQueryHandler(this@CallHarassInterceptSpecialNameAcitivity)
        statusBarUtil = COUIStatusBarResponseUtil(this)
        statusBarUtil?.setStatusBarClickListener(this)

        // Observes the settings URI for this switch key with notifyForDescendants set to true, so
        // outside changes to the setting refresh the switch.
        val uri =
            CustomizeSettingsUtil.getSettingUri(
                1,
                "harass_intercept_special_name_number",
            )
        if (uri != null) {
            this@CallHarassInterceptSpecialNameAcitivity.getContentResolver().registerContentObserver(
                uri,
                true,
                switchObserver,
            )
        }
        val specialUri: Uri? = Uri.withAppendedPath(DatabaseConstants.AUTHORITY_URI, "sn_list")
        this@CallHarassInterceptSpecialNameAcitivity.getContentResolver().registerContentObserver(
            specialUri,
            true,
            specialNameObserver,
        )

        // Registers for controller callbacks such as onHotPlugOut, which closes this screen when a
        // slot is removed. onDestroy unregisters it.
        CallInterceptController.getInstance().register(this)
        this.loadData()
    }

    /**
     * Observers and the controller listener are released here, matching their registration in
     * onCreate, and the list's cursor is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        this@CallHarassInterceptSpecialNameAcitivity.getContentResolver().unregisterContentObserver(
            specialNameObserver,
        )
        this@CallHarassInterceptSpecialNameAcitivity.getContentResolver().unregisterContentObserver(switchObserver)
        CallInterceptController.getInstance().unregister(this)
        newSpecialNameHelper.dismiss()
        SpecialNameCache.clear()
        editModeHandler = null
        adapter?.changeCursor(null)
        adapter = null
        listView = null
    }

    /**
     * Only acts in edit mode. The checkbox is flipped visually first, then the row's _id at that
     * cursor position is toggled in selectedIds: if remove finds nothing to remove, the id is
     * added. The title, handler and delete state are then synced with the new set.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (editModeHandler != null && editModeHandler!!.isEditMode()) {
            val checkBox = view?.findViewById<CheckBox?>(StringIds.black_list_checkbox)
            val cardLayout = view?.findViewById<COUICardListSelectedItemLayout?>(StringIds.black_list_item_layout)
            if (checkBox != null) {
                val isChecked = !checkBox.isChecked
                checkBox.isChecked = isChecked
                SelectItemUtils.setItemSelected(cardLayout, isChecked)

                val cursor = adapter?.getCursor()
                if (cursor != null && cursor.moveToPosition(position)) {
                    val itemId = cursor.getLong(0)
                    if (!selectedIds.remove(itemId)) {
                        selectedIds.add(itemId)
                    }

                    adapter?.setCheckedItems(selectedIds)
                    editModeHandler?.setSelectedIds(selectedIds)
                    editModeCallback.updateTitle()
                    deleteItem?.isEnabled = !selectedIds.isEmpty()
                }
            }
        }
    }

    /**
     * Outside edit mode, a long-press selects the pressed row's _id and then enters edit mode, so
     * that row starts checked. Returning true consumes the event. In edit mode it returns false so
     * the press is not handled here.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        if (editModeHandler != null && editModeHandler!!.isEditMode()) {
            return false
        } else {
            val cursor = adapter?.cursor
            if (cursor != null) {
                cursor.moveToPosition(position)
                val longClickedId = cursor.getLong(0)
                selectedIds.add(longClickedId)

                adapter?.setCheckedItems(selectedIds)
                enterEditMode()
                return true
            } else {
                return false
            }
        }
    }

    override fun onItemTouch(position: Int, view: View?) {
    }

    override fun onPause() {
        super.onPause()
        statusBarUtil?.onPause()
        ListPositionHelper.saveScrollPosition()
    }

    /**
     * Reloads on every resume, so changes made while the screen was hidden show up even if an
     * observer notification was missed.
     */
    override fun onResume() {
        super.onResume()
        statusBarUtil?.onResume()
        queryHandler?.loadSpecialNames()
    }

    override fun onStatusBarClicked() {
        super.onStatusBarClicked()
        ListPositionHelper.scrollToTop(this, this.listView)
    }

    private fun setupToolbar() {
        editModeCallback.switchToolbarMode(true)
        toolbar?.setOnMenuItemClickListener { it ->
            onToolbarItemClicked(it)
        }
    }

    /**
     * Edit mode disables the header switch and its row so the setting cannot change while rows are
     * being selected.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        switchLayout?.isEnabled = enabled
        harassSwitch?.isEnabled = enabled
    }

    /**
     * When recognition is off, a permission request is made with REQUEST_ADD_SN_CODE and
     * onActivityResult reopens this dialog later. Otherwise a text input dialog is built whose
     * confirm action trims the text, inserts it and dismisses the dialog.
     */
    private fun showAddSpecialNameDialog() {
        val appContext = this@CallHarassInterceptSpecialNameAcitivity.applicationContext
        if (!NumberRecogManager.isRecogEnabled(appContext)) {
            permissionRequester.requestPermissionIfNeeded(this@CallHarassInterceptSpecialNameAcitivity, REQUEST_ADD_SN_CODE)
        } else {
            val listener: InputDialogListener =
                object : InputDialogListener {
                    override fun onConfirm() {
                        newSpecialName = newSpecialNameHelper.getInputView()?.getText().toString().trim()
                        queryHandler?.addSpecialName(newSpecialName)
                        newSpecialNameHelper.dismiss()
                    }

                    override fun onCancel() {
                        newSpecialNameHelper.dismiss()
                    }
                }
            // Create and configure the dialog
            val layoutId: Int = IntegerIds.text_edit_white_list
            val title = getString(StringArrayIds.text_special_name_title)
            val message = getString(StringArrayIds.text_usher_number)
            val cancelText = getString(StringArrayIds.sec_status_action_cancel)
            val confirmText = getString(StringArrayIds.enable)
            dialog =
                newSpecialNameHelper.createDialog(
                    this@CallHarassInterceptSpecialNameAcitivity,
                    layoutId,
                    listener,
                    title,
                    message,
                    cancelText,
                    confirmText,
                )
            newSpecialNameHelper.attachDialog(
                dialog,
                true,
                getString(StringArrayIds.text_usher_items),
            )
            newSpecialNameHelper.getInputView()?.setInputType(InputType.TYPE_CLASS_TEXT)
        }

        // Every edit first passes through filterSpecialName, which trims whitespace. LengthFilter
        // then caps the field at 50 characters.
        newSpecialNameHelper.getInputView()?.setFilters(
            arrayOf<InputFilter?>(
                InputFilter { s, start, end, dest, dstart, dend ->
                    filterSpecialName(s, start, end, dest, dstart, dend)
                },
                InputFilter.LengthFilter(50),
            ),
        )
    }

    /**
     * The bottom menu's finish item is reused as the delete action: its title is changed and its
     * selection opens the remove warning.
     */
    override fun setupBottomNavigation() {
        super.setupBottomNavigation()
        navigationToolbar!!.inflateMenu(MenuIds.menu_special_name)
        deleteItem = navigationToolbar!!.menu.findItem(StringIds.menu_finish)
        deleteItem?.setTitle(StringArrayIds.delete)
        navigationToolbar!!.setOnNavigationItemSelectedListener({ onNavigationDeleteSelected(it) })
    }

    /**
     * Reads the per-slot setting with a default of 0, so a missing value leaves the switch
     * unchecked.
     */
    private fun refreshHarassSwitch() {
        val isEnabled =
            SettingsKeys.isSlotEnabled(
                this,
                "harass_intercept_special_name_number",
                0,
                slotId,
            )
        CommonUtils.logInfo(TAG, "${slotId}-refresh-isHarassInterceptSpecialName : $isEnabled")
        harassSwitch?.isChecked = isEnabled
    }

    /**
     * Only turning the switch on needs recognition enabled; turning it off is always allowed. The
     * new value is the inverse of the current check state, or true when the switch is missing. It
     * is written to settings before the switch is updated.
     */
    private fun onSwitchLayoutClicked(view: View) {
        if (!NumberRecogManager.isRecogEnabled(this.applicationContext) && (harassSwitch == null || !harassSwitch!!.isChecked)) {
            permissionRequester.requestPermissionIfNeeded(this@CallHarassInterceptSpecialNameAcitivity, REQUEST_HARASS_SWITCH_CODE)
            return
        }
        val value = harassSwitch == null || !harassSwitch!!.isChecked
        SettingsWriter.saveSwitchState(this, slotId, "harass_intercept_special_name_number", value, 0)
        harassSwitch?.isChecked = value
    }

    /**
     * Returning false leaves the bottom item unselected. The warning dialog itself carries the
     * delete action.
     */
    private fun onNavigationDeleteSelected(item: MenuItem): Boolean {
        showRemoveWarning()
        dialogBuilder?.updateViewAfterShown()
        return false
    }

    /**
     * The select item does nothing and returns false while BlackListAppUtil reports isEnabled.
     * Every other handled or unhandled item returns true.
     */
    private fun onToolbarItemClicked(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        if (itemId == StringIds.menu_select) {
            if (BlackListAppUtil.getInstance().isEnabled) {
                return false
            }
            enterEditMode()
        } else if (itemId == StringIds.black_list_close) {
            exitEditMode()
        } else if (itemId == StringIds.action_add) {
            showAddSpecialNameDialog()
        } else if (itemId == StringIds.menu_select_all) {
            editModeHandler?.toggleSelectAll()
        }
        return true
    }

    /**
     * Filter for special name input.
     *
     * @param source input string
     * @param start The start offset in {@code source} of the text that will be inserted into {@code dest}
     * @param end The end offset (exclusive) in {@code source} of the text that will be inserted into {@code dest}
     * @param dest The spanned String that will have text inserted into
     * @param dstart The start index in {@code dest} to insert the text into
     * @param dend The end offset (exclusive) in {@code dest} to insert the text into.
     * @return the charSequence
     */
    private fun filterSpecialName(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int,
    ): CharSequence {
        // The whole source is trimmed, not only the start..end range. For example, typing a single
        // space returns an empty sequence, so that space is dropped, and pasting " ab " inserts
        // "ab".
        val s = source.toString()
        var trimmed: CharSequence = s.trim()
        // For styled input, spans from start..end are copied onto the trimmed copy. The end is
        // capped at the trimmed length so the copy never runs past the shorter text.
        if (source is Spanned) {
            val length = trimmed.length
            val sp = SpannableString(trimmed)
            if (end <= length) {
                TextUtils.copySpansFrom(source, start, end, null, sp, 0)
            } else {
                TextUtils.copySpansFrom(source, start, length, null, sp, 0)
            }
            trimmed = sp
        }
        return trimmed
    }

    /**
     * Only the neutral button deletes; cancel just closes the dialog.
     */
    inner class RemoveWarningListener :
        DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                // The delete runs on an IO coroutine. Leaving edit mode and refreshing
                // BlacklistSync are switched back to the main thread afterwards.
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    // Builds a comma-separated id list with a leading comma that substring(1)
                    // removes. For example, ids 3 and 7 give ",3,7", then "3,7", then the where
                    // clause "_id IN (3,7)". With an empty selection no delete is sent.
                    val selection = StringBuilder()
                    for (id in selectedIds) {
                        selection.append(",").append(id)
                    }
                    if (selection.length > 0) {
                        val ids = selection.substring(1)
                        try {
                            getContentResolver().delete(
                                DatabaseConstants.SpecialName.URI_SN_LIST,
                                "_id IN ($ids)",
                                null,
                            )

                            // Set only when the delete call returns without throwing, so the next
                            // query reports the new count.
                            pendingAddToast = true
                        } catch (e: Throwable) {
                            Log.e(TAG, "Error deleting special names: $e")
                        }
                    }
                    withContext(Dispatchers.Main) {
                        exitEditMode()
                        BlacklistSync.getInstance(getApplicationContext()).refresh()
                    }
                }
            }
        }

        override fun onDismiss(dialog: DialogInterface) {
        }
    }

    /**
     * Runs the provider insert and query asynchronously. Its completion callbacks arrive on the
     * thread that created it, here the main thread from onCreate, so they can touch views
     * directly.
     */
    inner class SpecialNameQueryHandler(activity: CallHarassInterceptSpecialNameAcitivity) :
        AsyncQueryHandler(activity.contentResolver) {
        /**
         * The same token is used for inserts and queries. loadSpecialNames cancels any
         * not-yet-started operation with this token before it queues a new query.
         */
        private val token = 2
        /**
         * Private preferences that hold a per-slot "first_add_flag_" flag. The flag stays true
         * until the slot has at least one name.
         */
        private val prefs =
            activity.applicationContext.getSharedPreferences("prefer_special_name", Context.MODE_PRIVATE)

        /**
         * Animation is skipped for the reload that follows the insert. The insert is marked as
         * switch-enabling only when no ids are loaded and the first-add flag is still true for
         * this slot.
         */
        fun addSpecialName(name: String?) {
            val values = ContentValues()
            values.put("SpecialName", name)
            values.put("slot_id", slotId)
            adapter?.setSkipAnimation(true)
            val emptySpecialName = allIds.isEmpty() && prefs.getBoolean("first_add_flag_" + slotId, true)
            pendingSwitchEnable = emptySpecialName
            this.startInsert(token, null, DatabaseConstants.SpecialName.URI_SN_LIST, values)
        }

        /**
         * Matches rows for this slot or for slot -1, so names stored with -1 appear in every slot.
         * For slotId 1 the clause reads slot_id ='1' OR slot_id ='-1'. Rows come newest first, and
         * _id is column 0.
         */
        fun loadSpecialNames() {
            val condition = "slot_id ='" + slotId + "' OR " + "slot_id ='" + -1 + "'"
            cancelOperation(token)
            this.startQuery(
                token,
                null,
                DatabaseConstants.SpecialName.URI_SN_LIST,
                arrayOf<String>("_id", "SpecialName"),
                condition,
                null,
                "_id DESC",
            )
        }

        /**
         * The toast appears only when the provider returned a row URI. The reload and the count
         * report happen in either case.
         */
        override fun onInsertComplete(token: Int, cookie: Any?, uri: Uri?) {
            if (uri != null) {
                Toast.makeText(applicationContext, StringArrayIds.special_name_add_suc, Toast.LENGTH_SHORT).show()
            }
            pendingAddToast = true
            this.loadSpecialNames()
        }

        override fun onQueryComplete(token: Int, cookie: Any?, cursor: Cursor?) {
            try {
                // after onDestroy no adapter takes the cursor, so it is closed here
                adapter?.changeCursor(cursor) ?: cursor?.close()
                if (cursor != null && !cursor.isClosed()) {
                    val cursorCount = cursor.getCount()
                    // The row count is reported once per insert or delete, then the flag is
                    // cleared.
                    if (pendingAddToast) {
                        pendingAddToast = false
                        CallStatsReporter.reportYellowPage(
                            applicationContext,
                            cursorCount.toString(),
                        )
                    }
                    // No rows hides the list and shows the empty view, building it only once. When
                    // rows return, the list is shown again and the empty view is hidden if it was
                    // ever built.
                    if (cursorCount <= 0) {
                        if (!emptyTipShown) {
                            showEmptyView(
                                DrawableIds.empty_view_image,
                                StringArrayIds.empty_view_label,
                                StringArrayIds.special_name_tip,
                                null,
                            )
                            emptyTipShown = true
                        }
                        listView?.setVisibility(View.GONE)
                        emptyView.setVisibility(View.VISIBLE)
                    } else {
                        listView?.setVisibility(View.VISIBLE)
                        if (emptyTipShown) {
                            emptyView.setVisibility(View.GONE)
                        }
                    }

                    // Edit mode is offered only when at least one row exists.
                    editModeCallback.setSelectAllVisible(cursorCount > 0)
                    loadIds(cursor)
                }

                // Once any name exists, the first-add flag for this slot is cleared for good. If
                // this result follows a first insert, the switch is turned on through the same
                // click path the user would take, so the setting is written too. This is skipped
                // if the switch is already checked.
                if (!allIds.isEmpty()) {
                    prefs.edit().putBoolean("first_add_flag_" + slotId, false).apply()
                    if (pendingSwitchEnable) {
                        pendingSwitchEnable = false
                        if (harassSwitch == null || !harassSwitch!!.isChecked) {
                            switchLayout?.callOnClick()
                        }
                    }
                }
            } catch (e: SQLiteException) {
                Log.e(TAG, "SQLiteException: $e")
                cursor?.close()
            }
        }
    }

    companion object {
        /**
         * Request codes passed to PermissionRequester and matched in onActivityResult to choose
         * which action to retry.
         */
        private const val REQUEST_HARASS_SWITCH_CODE = 2
        private const val REQUEST_ADD_SN_CODE = 1
        private const val TAG = "CallHarassInterceptSpecialNameAcitivity"
    }
}
