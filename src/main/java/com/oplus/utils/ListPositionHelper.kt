package com.oplus.utils

import android.app.Activity
import android.widget.ListView
import java.lang.ref.WeakReference

/**
 * Scrolls a list back to its top on a status-bar tap; leaving the screen stops that scroll where it is.
 */
object ListPositionHelper {
    private var scrolling: WeakReference<ListView>? = null

    @JvmStatic
    fun saveScrollPosition() {
        scrolling?.get()?.smoothScrollBy(0, 0)
        scrolling = null
    }

    @JvmStatic
    fun scrollToTop(activity: Activity, listView: ListView?) {
        if (listView == null || activity.isFinishing) return
        scrolling = WeakReference(listView)
        listView.smoothScrollToPosition(0)
    }
}
