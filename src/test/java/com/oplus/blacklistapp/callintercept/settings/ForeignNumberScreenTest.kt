/*
 * Drives the foreign-number blocking screen through its preference list and checks what it writes.
 * That is one value per SIM slot in two secure settings, and per-slot string sets of let-through
 * countries in the default preferences. Helpers find the fragment by tag and click rows by key
 * through the RecyclerView, idling the main looper so effects settle. Other cases cover the
 * country picker, the no-SIM hand-over with search highlighting, and ForeignInfoUtil's decision
 * for given slots and countries.
 */
package com.oplus.blacklistapp.callintercept.settings

import android.content.Intent
import android.provider.Settings
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.oplus.blacklistapp.Screens
import com.oplus.blacklistapp.activities.PhoneNoInquireForCountryActivity
import com.oplus.blacklistapp.framework.baseui.util.highlight.HighLightJumpPreference
import com.oplus.blacklistapp.framework.baseui.util.highlight.HighLightSwitchPreference
import com.oplus.utils.ForeignInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForeignNumberScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    /**
     * Secure setting for foreign-number blocking: value 1 is slot 0 and value 2 is slot 1, as the
     * writes below show.
     */
    private val foreignKey = "harass_intercept_call_foreign_number_key"
    /**
     * Secure setting for the roaming let-through in the same layout, read with a fallback of 3,
     * both slots on, when unset.
     */
    private val roamingKey = "harass_not_intercept_call_foreign_roaming_number"

    private fun open() = Screens.openEntry(app.getString(R.string.foreign_number_intercept_title), ForeignNumberInterceptActivity::class.java)

    private fun ForeignNumberInterceptActivity.fragment() =
        supportFragmentManager.findFragmentByTag("foreign_number") as ForeignNumberInterceptFragment

    /**
     * Scrolls to the row's position first because findViewHolderForAdapterPosition returns null
     * for rows not laid out, and !! would throw; idling after the scroll and after the click lets
     * layout and the click's effects complete.
     */
    private fun ForeignNumberInterceptActivity.click(key: String) {
        val list = fragment().listView
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        list.scrollToPosition(position)
        Screens.idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Screens.idle()
    }

    private fun ForeignNumberInterceptActivity.switch(key: String) = fragment().findPreference<SwitchPreferenceCompat>(key)!!

    @Test
    fun rulesCategoryFollowsTheForeignSwitch() {
        val screen = open()
        // A category reads as disabled itself; its rows show whether it is on.
        val roamingRow = screen.switch("not_intercept_roam_area_switch")
        assertFalse(screen.switch("intercept_foreign_number_switch").isChecked)
        assertTrue(screen.switch("not_intercept_roam_area_switch").isChecked)
        assertNotNull(screen.fragment().findPreference<HighLightJumpPreference>("not_intercept_roam_area_jump"))
        assertFalse(roamingRow.isEnabled)
        screen.click("intercept_foreign_number_switch")
        assertTrue(roamingRow.isEnabled)
    }

    @Test
    fun switchesWriteTheirSlotBitAndFollowOtherWriters() {
        val screen = open()
        screen.click("intercept_foreign_number_switch")
        assertEquals(1, Settings.Secure.getInt(resolver, foreignKey, 0))
        screen.click("not_intercept_roam_area_switch")
        // Slot 0's bit cleared from both slots on (3) leaves 2, with slot 1 still on.
        assertEquals(2, Settings.Secure.getInt(resolver, roamingKey, 3))

        // Another writer turns slot 0's foreign block off: the screen follows after its debounce.
        Settings.Secure.putInt(resolver, foreignKey, 2)
        // 250 ms of looper time lets the screen's debounce run and re-read the setting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertFalse(screen.switch("intercept_foreign_number_switch").isChecked)
    }

    /**
     * Native graphics and a fixed screen size, so the screenshot is drawn and the visible list
     * positions repeat from run to run.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun countryScreenSavesTheLetThroughCountries() {
        val screen = open()
        screen.click("intercept_foreign_number_switch")
        screen.click("not_intercept_roam_area_jump")
        // The jump row starts another activity, so its intent is taken from the shadow and
        // launched by hand; it must carry mode 1.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(1, intent.getIntExtra("phone_no_inquire_mode", 0))
        val countries = Robolectric.buildActivity(PhoneNoInquireForCountryActivity::class.java, intent).setup().get()
        val list = countries.findViewById<ListView>(R.id.country_list)
        // The add action opens the picker in the same activity, reusing the same ListView.
        countries.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_add, 0)
        // Finds the country by node name and clicks the checkbox on a freshly built row view;
        // first throws if no node has that name.
        fun check(name: String) {
            val position = (0 until list.adapter.count).first {
                (list.adapter.getItem(it) as com.oplus.blacklistapp.countryintercept.PhoneNoInquireDataForCountryUtil.Node).name == name
            }
            list.adapter.getView(position, null, list).findViewById<CheckBox>(R.id.checkbox).performClick()
        }
        // Japan on, France on, Japan off again, leaving only FR in slot 0's set.
        check("Japan")
        check("France")
        check("Japan")
        // The letter index: "F" brings its letter row, then its first country, to the top.
        val letters = countries.findViewById<android.view.ViewGroup>(R.id.country_letters)
        (0 until letters.childCount).map { letters.getChildAt(it) as TextView }.first { it.text == "F" }.performClick()
        Screens.screenshot(countries, "country-list")
        val top = list.firstVisiblePosition
        assertEquals(listOf("F", "Falkland Islands"), (top..top + 1).map { (list.adapter.getItem(it) as com.oplus.blacklistapp.countryintercept.PhoneNoInquireDataForCountryUtil.Node).name })
        val key = "harass_intercept_call_foreign_number_unblock_country_0"
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals(setOf("FR"), prefs.getStringSet(key, null))
        check(app.getString(R.string.country_others))
        assertEquals(setOf("FR", "OTHERS"), prefs.getStringSet(key, null))
        check(app.getString(R.string.country_all))
        // Choosing all fills the set beyond these codes, so containment is checked, not equality.
        assertTrue(prefs.getStringSet(key, null)!!.containsAll(setOf("JP", "FR", "US", "OTHERS")))

        // Back from the picker: the chosen list shows "all".
        countries.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, list.adapter.count)
        assertEquals(app.getString(R.string.country_all), list.adapter.getView(0, null, list).findViewById<TextView>(R.id.title).text)
        // With all chosen for slot 0, a JP number is let through.
        assertFalse(ForeignInfoUtil.shouldBlockForeignNumber(0, 1, "JP"))
    }

    @Test
    fun searchHighlightsItsRowOnceAndNeedsASim() {
        val withKey = Intent(app, ForeignNumberInterceptActivity::class.java)
            .putExtra(":settings:fragment_args_key", "blacklist_not_intercept_roaming_number")
        // No SIM: the screen hands over to the rules screen and closes.
        val noSim = Robolectric.buildActivity(ForeignNumberInterceptActivity::class.java, withKey).setup().get()
        assertTrue(noSim.isFinishing)
        assertEquals(HarassInterceptSetting::class.java.name, shadowOf(noSim).nextStartedActivity.component!!.className)

        // One active subscription in slot 0 is enough for the screen to stay open.
        val sim = SubscriptionInfo.Builder().setId(1).setSimSlotIndex(0).build()
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(listOf(sim))
        val screen = Robolectric.buildActivity(ForeignNumberInterceptActivity::class.java, withKey).setup().get()
        Screens.idle()
        assertFalse(screen.isFinishing)
        val roaming = screen.fragment().findPreference<HighLightSwitchPreference>("not_intercept_roam_area_switch")!!
        val foreign = screen.fragment().findPreference<HighLightSwitchPreference>("intercept_foreign_number_switch")!!
        // The roaming row has a helper and its pending flag is already cleared, so its highlight
        // ran once; the foreign row has no pending highlight.
        assertNotNull(roaming.highlightHelper)
        assertFalse(roaming.highlightPending)
        assertNull(foreign.highlightHelper?.takeIf { foreign.highlightPending })
    }

    @Test
    fun foreignNumbersAreBlockedByTheSlotsRules() {
        // Roaming numbers pass while slot 0's roaming bit is on (default); slot 1's bit is off.
        Settings.Secure.putInt(resolver, roamingKey, 1)
        // The first argument is the slot, matching the _0 and _1 preference suffixes; with only
        // slot 0's roaming bit set, slot 1 blocks a JP number that slot 0 lets through.
        assertFalse(ForeignInfoUtil.shouldBlockForeignNumber(0, 0, "JP"))
        assertFalse(ForeignInfoUtil.shouldBlockForeignNumber(0, 2, "JP"))
        assertTrue(ForeignInfoUtil.shouldBlockForeignNumber(1, 2, "JP"))
        // Adding JP to slot 1's let-through set passes JP there but still blocks KR.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet("harass_intercept_call_foreign_number_unblock_country_1", setOf("JP")).commit()
        assertFalse(ForeignInfoUtil.shouldBlockForeignNumber(1, 1, "JP"))
        assertTrue(ForeignInfoUtil.shouldBlockForeignNumber(1, 1, "KR"))
    }
}
