/*
 * Shows one SIM slot's permitted countries in two modes on a single list view. showChosen lists
 * the checked countries, or only the all-countries row when that is checked. showPicker lists
 * every country with the all row first and a letter index down the side. The data helper gets the
 * slot id from the intent and a callback that redraws the chosen list when its data changes. The
 * picking flag and pickerBack's enabled state always change together, so back in the picker
 * returns to the chosen list and back in the chosen list closes the screen.
 */
package com.oplus.blacklistapp.activities

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import app.R
import com.oplus.blacklistapp.callintercept.settings.HotPlugActivity
import com.oplus.blacklistapp.countryintercept.CountryInterceptAdapter
import com.oplus.blacklistapp.countryintercept.CountryListAdapter
import com.oplus.blacklistapp.countryintercept.PhoneNoInquireDataForCountryUtil
import com.oplus.utils.IntentExtrasUtil

/**
 * The countries whose numbers a slot lets through (extras `slotId`, `phone_no_inquire_mode`): the
 * chosen countries, and the country list to pick them from.
 */
class PhoneNoInquireForCountryActivity : HotPlugActivity() {
    private lateinit var data: PhoneNoInquireDataForCountryUtil
    private lateinit var list: ListView
    private lateinit var toolbar: Toolbar
    /**
     * Created once and reused; each call to showChosen hands it a fresh node list.
     */
    private val chosenAdapter by lazy { CountryInterceptAdapter(this, false).apply { setItemsEnabled(true) } }
    private var picking = false

    private val pickerBack = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showChosen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_no_inquire_for_country)
        // A missing extra gives slot 0.
        val slotId = IntentExtrasUtil.getIntExtra(intent, "slotId", 0)
        // The change callback redraws only while the chosen list is showing, so the picker is not
        // swapped out under the user.
        data = PhoneNoInquireDataForCountryUtil(
            this, slotId, getString(R.string.country_all), getString(R.string.country_others),
        ) { if (!picking) showChosen() }
        list = findViewById(R.id.country_list)
        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_navigation_close)
        // Routed through the dispatcher so that in the picker the close icon also lands in
        // pickerBack instead of closing the screen.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        toolbar.setOnMenuItemClickListener { onMenuItem(it) }
        onBackPressedDispatcher.addCallback(this, pickerBack)
        showChosen()
    }

    private fun onMenuItem(item: MenuItem): Boolean {
        // Any item other than Add, including Done, returns to the chosen list.
        if (item.itemId == R.id.action_add) showPicker() else showChosen()
        return true
    }

    /** The chosen countries, with "Add" to pick more. */
    private fun showChosen() {
        picking = false
        pickerBack.isEnabled = false
        toolbar.setTitle(R.string.country_chosen_title)
        toolbar.menu.clear()
        toolbar.menu.add(0, R.id.action_add, 0, R.string.add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // When every country is let through, the single all row stands for them instead of listing
        // each country.
        val chosen = if (data.allNode.isChecked) arrayListOf(data.allNode) else data.checkedNodes
        chosenAdapter.setNodes(chosen)
        list.adapter = chosenAdapter
        findViewById<TextView>(R.id.country_empty).visibility = if (chosen.isEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.country_letters).visibility = View.GONE
    }

    /** Every country by letter, a row checked for each one let through. */
    private fun showPicker() {
        picking = true
        pickerBack.isEnabled = true
        toolbar.setTitle(R.string.country_pick_title)
        toolbar.menu.clear()
        toolbar.menu.add(0, R.id.menu_finish, 0, R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val adapter = CountryListAdapter(this, data)
        adapter.setNodes(ArrayList(data.countryNodes))
        adapter.prependNodes(arrayListOf(data.allNode))
        adapter.setLetterPositions(data.letterPositions)
        list.adapter = adapter
        findViewById<TextView>(R.id.country_empty).visibility = View.GONE
        showLetters(adapter)
    }

    /** The list's letters down its side; a tap brings that letter's row to the top. */
    private fun showLetters(adapter: CountryListAdapter) {
        val letters = findViewById<LinearLayout>(R.id.country_letters)
        val padding = resources.getDimensionPixelSize(R.dimen.common_padding_small)
        letters.removeAllViews()
        // Letters follow the order of their first rows, not the order of the keys; for positions
        // {B=5, A=1} the side reads A then B.
        for (letter in adapter.letterPositions.entries.sortedBy { it.value }.map { it.key }) {
            val view = TextView(this)
            view.text = letter
            view.gravity = Gravity.CENTER
            view.setPadding(padding, 0, padding, 0)
            view.setTextColor(getColor(R.color.primary))
            view.setOnClickListener {
                val position = adapter.getPositionForLetter(letter)
                // A negative position means the letter has no row, so the tap does nothing.
                if (position >= 0) list.setSelection(position)
            }
            // Zero height with weight 1 shares the column's height equally among the letters.
            letters.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f))
        }
        letters.visibility = View.VISIBLE
    }
}
