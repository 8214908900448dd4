/*
 * Base screen for the editable lists. Subclasses call loadData once they are set up; it looks up
 * the bottom bar, empties its menu and shows the bar only in edit mode. setEditable is the single
 * switch for edit mode: it stores the flag, enables the dispatcher callback and registers or
 * unregisters the window's back callback, so back reaches onBackInvoked on either path while
 * editing. shouldInterceptBack defers to onBackIntercepted, which subclasses override.
 */
package com.oplus.blacklistapp.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Base of the list screens: a bottom navigation bar shown in edit mode, an empty view, and back
 * interception while editing. The layout holds `navigation_tool` and `empty_view`.
 */
abstract class BaseNavigationActivity : BaseActivity() {
    var navigationToolbar: BottomNavigationView? = null

    /**
     * Looked up on first use, so it must not be read before the layout has been set.
     */
    val emptyView: View by lazy { findViewById(R.id.empty_view) }

    private var editable = false

    /** Back while editing, where the window does not dispatch back callbacks itself. */
    private val editBackCallback = object : OnBackPressedCallback(false) {
        // Runs only while the callback is enabled; it starts disabled, and setEditable turns it on
        // together with edit mode.
        override fun handleOnBackPressed() = onBackInvoked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBackCallback()
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the screen
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, editBackCallback)
    }

    open fun onHotPlugOut(slot: Int) {
    }

    /** Whether back is taken by the screen (e.g. to leave edit mode) instead of closing it. */
    open fun onBackIntercepted(): Boolean = false

    override fun shouldInterceptBack(): Boolean = onBackIntercepted()

    open fun isInEditMode(): Boolean = editable

    /** Called once the screen is set up. */
    open fun loadData() {
        setupBottomNavigation()
        updateBottomBar(isInEditMode())
    }

    open fun setupBottomNavigation() {
        navigationToolbar = findViewById(R.id.navigation_tool)
        // Cleared so that each subclass fills the menu from scratch, and calling this again does
        // not stack items.
        navigationToolbar?.menu?.clear()
    }

    /** While editing, back goes to the screen first. */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        editBackCallback.isEnabled = editable
        if (editable) registerBackCallback() else unregisterBackCallback()
    }

    fun hideInputPanel() {
        // With no focused view, the decor view's token still identifies the window whose keyboard
        // is hidden.
        val focus = currentFocus ?: window.decorView
        getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /** The keyboard comes back when the user taps a field again. */
    fun showInputPanel() {
    }

    /** Rows take long presses only outside edit mode. */
    fun setListInteraction(editing: Boolean, listView: ListView?) {
        listView?.isLongClickable = !editing
    }

    fun updateBottomBar(editMode: Boolean) {
        navigationToolbar?.visibility = if (editMode) View.VISIBLE else View.GONE
    }

    fun showEmptyView(drawableRes: Int, labelRes: Int, tipRes: Int, action: Any?) {
        emptyView.findViewById<ImageView>(R.id.empty_image).setImageResource(drawableRes)
        emptyView.findViewById<TextView>(R.id.empty_label).setText(labelRes)
        emptyView.findViewById<TextView>(R.id.empty_tip).setText(tipRes)
    }
}
