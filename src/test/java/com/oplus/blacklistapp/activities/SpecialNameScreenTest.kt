/*
 * Drives the special-name screen end to end. Each test inserts rows through the provider, reaches
 * the screen from the launcher entry, and waits for its list to load before reading rows through
 * the adapter. The tests cover slot filtering and newest-first order, the empty view, adding a
 * trimmed name from the toolbar dialog, and the master switch, which is stored as per-slot bits in
 * a secure setting. They also cover edit-mode selection and deletion, and closing the screen on
 * SIM removal. The list has a header at position 0, so a count of n+1 means n names.
 */
package com.oplus.blacklistapp.activities

import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.R
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.oplus.blacklist.database.DatabaseConstants
import com.oplus.blacklistapp.AppRunner
import com.oplus.blacklistapp.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SpecialNameScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    private fun addRow(name: String, slot: Int) {
        resolver.insert(DatabaseConstants.SpecialName.URI_SN_LIST, ContentValues().apply {
            put("SpecialName", name)
            put("slot_id", slot)
        })
    }

    private fun open() = Screens.openEntry(app.getString(R.string.special_name), CallHarassInterceptSpecialNameAcitivity::class.java)

    private fun CallHarassInterceptSpecialNameAcitivity.list() = findViewById<ListView>(android.R.id.list)

    /** Names shown in the rows (the header is row 0). */
    private fun CallHarassInterceptSpecialNameAcitivity.names(): List<String> {
        val list = list()
        // Builds each row from the adapter and reads its title, starting at 1 to skip the header.
        return (1 until list.count).map { (list.adapter.getView(it, null, list).findViewById<TextView>(R.id.title)).text.toString() }
    }

    /**
     * A bit field per slot; as the tests below show, value 1 belongs to slot 0, and an absent
     * setting reads as 0.
     */
    private fun switchBits() = Settings.Secure.getInt(resolver, "harass_intercept_special_name_number", 0)

    private fun CallHarassInterceptSpecialNameAcitivity.toolbarAction(id: Int) {
        // Fires the menu item by id on the toolbar's menu, then idles the main looper so the
        // handler's work has finished.
        findViewById<COUIToolbar>(R.id.searchActionBar).menu.performIdentifierAction(id, 0)
        Screens.idle()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsTheSlotsNamesNewestFirst() {
        // Only slot 0 rows and the shared -1 rows belong on this screen; the slot 1 row must not
        // appear.
        addRow("Bank", 0)
        addRow("Other slot", 1)
        addRow("Taxi", -1)
        val screen = open()
        // The header plus two names.
        Screens.waitFor { screen.list().count == 3 }
        // Newest first: Taxi was inserted after Bank.
        assertEquals(listOf("Taxi", "Bank"), screen.names())
        assertEquals(View.VISIBLE, screen.list().visibility)
        Screens.screenshot(screen, "special-names-two")
    }

    @Test
    fun emptySlotShowsTheEmptyView() {
        val screen = open()
        // The empty view appears once loading finds no rows for the slot.
        Screens.waitFor { screen.emptyView.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.empty_view_label), screen.findViewById<TextView>(R.id.empty_label).text)
        assertEquals(View.GONE, screen.list().visibility)
    }

    @Test
    fun addingANameInsertsItTrimmedAndTurnsTheSwitchOnOnce() {
        val screen = open()
        Screens.waitFor { screen.emptyView.visibility == View.VISIBLE }
        screen.toolbarAction(R.id.action_add)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.findViewById<TextView>(R.id.input_edit)!!
        val confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Whitespace alone keeps the confirm button disabled.
        input.text = "   "
        assertFalse(confirm.isEnabled)
        input.text = "  Bank  "
        confirm.performClick()
        // The header plus the new row.
        Screens.waitFor { screen.list().count == 2 }
        // The spaces around the name are trimmed before the insert.
        assertEquals(listOf("Bank"), screen.names())
        assertEquals(app.getString(R.string.special_name_add_suc), ShadowToast.getTextOfLatestToast())
        // Adding the first name turns on slot 0's bit.
        assertEquals(1, switchBits())
        assertTrue(screen.findViewById<COUISwitch>(R.id.white_list_feature_title_id).isChecked)
    }

    @Test
    fun masterSwitchTogglesTheSlotBitAndAsksForRecognitionToTurnOn() {
        // Slot 0's bit starts off, with value 2 already set.
        Settings.Secure.putInt(resolver, "harass_intercept_special_name_number", 2)
        addRow("Bank", 0)
        val screen = open()
        Screens.waitFor { screen.list().count == 2 }
        val switchLayout = screen.findViewById<View>(R.id.switch_layout)
        // With number recognition off, turning the switch on first sends the user off to enable
        // it.
        Settings.Secure.putInt(resolver, "number_recognition_enabled", 0)
        switchLayout.performClick()
        // The bits stay at 2 until the recognition app reports back.
        assertEquals(2, switchBits())
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals("com.calrorix.number", request.intent.`package`)

        // Back from the recognition app with it turned on: the switch goes on for slot 0 only.
        Settings.Secure.putInt(resolver, "number_recognition_enabled", 1)
        // The result arrives with recognition now on, so the pending switch-on completes.
        shadowOf(screen).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent())
        Screens.idle()
        // 2 plus slot 0's bit of 1 gives 3.
        assertEquals(3, switchBits())
        switchLayout.performClick()
        // Switching off clears only slot 0's bit, taking 3 back to 2.
        assertEquals(2, switchBits())
        // With the switch off, the row titles are shown disabled.
        Screens.waitFor { !screen.list().adapter.getView(1, null, screen.list()).findViewById<TextView>(R.id.title).isEnabled }
    }

    @Test
    fun editModeSelectsAndDeletesExactlyTheChosenRows() {
        addRow("A", 0)
        addRow("B", 0)
        addRow("C", 0)
        val screen = open()
        // Three names plus the header.
        Screens.waitFor { screen.list().count == 4 }
        val list = screen.list()
        fun row(i: Int) = list.adapter.getView(i, null, list)
        // Long press on "C" (newest, first row) enters edit mode with it selected; a tap adds "A".
        row(1).findViewById<View>(R.id.selected_layout).performLongClick()
        assertTrue(screen.isInEditMode())
        // Row 3 is A, the oldest; in edit mode a tap toggles its selection.
        row(3).findViewById<View>(R.id.selected_layout).performClick()
        assertTrue(row(3).findViewById<CheckBox>(R.id.checkbox).isChecked)
        assertEquals("2 selected", screen.findViewById<COUIToolbar>(R.id.searchActionBar).title)
        // With some rows chosen, select-all selects all three.
        screen.toolbarAction(R.id.menu_select_all)
        assertEquals("3 selected", screen.findViewById<COUIToolbar>(R.id.searchActionBar).title)
        // A second select-all clears every selection, and the title returns to the prompt.
        screen.toolbarAction(R.id.menu_select_all)
        assertEquals(app.getString(R.string.select_items), screen.findViewById<COUIToolbar>(R.id.searchActionBar).title)
        // Choosing C and A again, which leaves B unselected.
        row(1).findViewById<View>(R.id.selected_layout).performClick()
        row(3).findViewById<View>(R.id.selected_layout).performClick()

        // The finish action asks for confirmation before deleting the selected rows.
        screen.findViewById<BottomNavigationView>(R.id.navigation_tool).menu.performIdentifierAction(R.id.menu_finish, 0)
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        // The 2 in the message is the number of selected names.
        assertTrue(AppRunner.texts(screen).contains("Delete 2 special names?"))
        // On this warning, the neutral button is the one that deletes.
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Edit mode ends, and the reloaded list holds the header plus B.
        Screens.waitFor { !screen.isInEditMode() && screen.list().count == 2 }
        assertEquals(listOf("B"), screen.names())
    }

    @Test
    fun backLeavesEditModeAndSimRemovalClosesTheScreen() {
        addRow("A", 0)
        val screen = open()
        Screens.waitFor { screen.list().count == 2 }
        screen.list().adapter.getView(1, null, screen.list()).findViewById<View>(R.id.selected_layout).performLongClick()
        // Back while in edit mode only leaves edit mode; the screen stays open.
        screen.onBackPressedDispatcher.onBackPressed()
        assertFalse(screen.isInEditMode())
        assertFalse(screen.isFinishing)

        // A SIM_STATE_CHANGED broadcast with state ABSENT finishes the screen once the main looper
        // has delivered it.
        app.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT").putExtra("slot", 1))
        Screens.idle()
        assertTrue(screen.isFinishing)
    }
}
