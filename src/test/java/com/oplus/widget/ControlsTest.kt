/*
 * Robolectric tests build the app's custom controls in a real AppCompatActivity and check what a
 * user would see and do. They check the week picker's day order by locale and its click reports,
 * and a preference screen with a big button and a highlight menu row. They also check the checked
 * state of select rows, a show animation that blocks clicks while it runs, and a titled dialog
 * that ignores the back key. Two tests render with native graphics so Screens.screenshot can save
 * images.
 */
package com.oplus.widget

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.coui.appcompat.chip.COUIChip
import com.oplus.blacklistapp.Screens
import com.oplus.blacklistapp.callintercept.widget.WeekPicker.OnWeekPickerClickListener
import com.oplus.blacklistapp.callintercept.widget.WeekPicker
import com.oplus.blacklistapp.framework.baseui.util.highlight.HighLightMenuPreference
import com.oplus.utils.DialogUtils
import com.oplus.utils.SelectItemUtils
import com.oplus.utils.ViewAnimationController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar
import java.util.Locale

/**
 * A fixed 360×640dp xhdpi screen keeps layout and screenshots the same from run to run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ControlsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The first seven children of weekContainer, one chip per day, in display order.
     */
    private fun WeekPicker.chips() = findViewById<View>(R.id.weekContainer).let { c ->
        (0 until 7).map { (c as android.view.ViewGroup).getChildAt(it) as COUIChip }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun weekPickerOrdersDaysByLocaleAndReportsClicks() {
        val picker = WeekPicker(activity, null)
        activity.setContentView(picker)
        // Tags are Calendar day constants, and in the default locale the week starts on SUNDAY
        // (1).
        assertEquals((1..7).toList(), picker.chips().map { it.tag })
        picker.setCheckedForDay(Calendar.MONDAY, true)
        // MONDAY is 2, so it is the second chip.
        assertEquals(listOf(false, true, false, false, false, false, false), picker.chips().map { it.isChecked })
        Screens.screenshot(activity, "week-picker")
        picker.setAllChecked(true)
        assertTrue(picker.chips().all { it.isChecked })
        var clicked: View? = null
        picker.setOnWeekPickerClickListener(OnWeekPickerClickListener { clicked = it })
        picker.chips()[3].performClick()
        // The fourth chip carries tag 4, which is WEDNESDAY.
        assertEquals(Calendar.WEDNESDAY, clicked!!.tag)

        val default = Locale.getDefault()
        try {
            Locale.setDefault(Locale.forLanguageTag("pt-BR"))
            // The first chip follows the locale's first day of the week: Monday for pt-BR and
            // Friday for bn-BD.
            assertEquals(Calendar.MONDAY, WeekPicker(activity, null).chips().first().tag)
            Locale.setDefault(Locale.forLanguageTag("bn-BD"))
            assertEquals(Calendar.FRIDAY, WeekPicker(activity, null).chips().first().tag)
        } finally {
            // The default locale is global, so it is restored even if an assertion fails.
            Locale.setDefault(default)
        }
    }

    class Screen : PreferenceFragmentCompat() {
        var clicks = 0
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val screen = preferenceManager.createPreferenceScreen(requireContext())
            screen.addPreference(BlacklistBigButtonPreference(requireContext()).apply {
                key = "big"
                setButtonClickListener { clicks++ }
            })
            screen.addPreference(HighLightMenuPreference(requireContext(), Robolectric.buildAttributeSet().build()).apply {
                key = "menu"
                title = "Menu"
                // Set before the row is bound; binding must create the helper and clear the flag,
                // so the row flashes once.
                highlightPending = true
            })
            preferenceScreen = screen
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bigButtonShowsItsTextAndCallsItsListenerAndTheMenuRowFlashesOnce() {
        val fragment = Screen()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        // Lets the RecyclerView lay out its rows so the view holders exist.
        Screens.idle()
        val list: RecyclerView = fragment.listView
        // The big button was added first, so its row is at adapter position 0.
        val button = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.big_button)
        assertEquals(activity.getString(R.string.ok), button.text)
        button.performClick()
        assertEquals(1, fragment.clicks)
        val menu = fragment.findPreference<HighLightMenuPreference>("menu")!!
        assertNotNull(menu.highlightHelper)
        assertFalse(menu.highlightPending)
        Screens.screenshot(activity, "big-button-preference")
    }

    @Test
    fun selectedRowsShowTheCheckedStateAndAnimationsBlockClicksWhileRunning() {
        val row = SelectItemLayout(activity, null)
        SelectItemUtils.setItemSelected(row, true)
        assertTrue(row.drawableState.contains(android.R.attr.state_checked))
        SelectItemUtils.setItemSelected(row, false)
        assertFalse(row.drawableState.contains(android.R.attr.state_checked))

        val box = View(activity).apply { isClickable = true; visibility = View.GONE }
        activity.setContentView(FrameLayout(activity).apply { addView(box, 100, 100) })
        // The box starts GONE but becomes VISIBLE as soon as the animation starts.
        val controller = ViewAnimationController.createShowAnimation(activity, null, View.VISIBLE)
        var ended = false
        var clickableWhileRunning: Boolean? = null
        controller.restartOn(false, object : android.view.animation.Animation.AnimationListener {
            override fun onAnimationStart(a: android.view.animation.Animation) { clickableWhileRunning = box.isClickable }
            override fun onAnimationRepeat(a: android.view.animation.Animation) {}
            override fun onAnimationEnd(a: android.view.animation.Animation) { ended = true }
        }, box)
        assertEquals(View.VISIBLE, box.visibility)
        // Runs the main looper 500 ms ahead so the animation plays to its end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(false, clickableWhileRunning)
        assertTrue(ended)
        // Clickability is off while the animation runs and comes back when it ends.
        assertTrue(box.isClickable)
    }

    @Test
    fun titledDialogShowsItsTitleAndCannotBeDismissedByTheUser() {
        val dialog = DialogUtils.showTitledDialog(activity, "Restoring")!!
        assertTrue(dialog.isShowing)
        assertEquals("Restoring", dialog.findViewById<TextView>(R.id.titleView)!!.text)
        assertNotNull(dialog.findViewById<View>(R.id.animationView))
        dialog.onBackPressed()
        // A back press leaves the dialog showing.
        assertTrue(dialog.isShowing)
    }
}
