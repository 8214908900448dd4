/*
 * Helpers that reach screens through the launcher and let asynchronous work finish. openEntry()
 * launches the launcher activity, agrees to the statement if it is showing, clicks the matching
 * list entry and builds the target activity from the intent that click started. waitFor() and
 * screenshot() let background work post back to the main looper before a check or a drawing.
 */
package com.oplus.blacklistapp

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Test helpers: reach a screen as the user does, from the launcher's entry, and wait for it. */
object Screens {
    /** Launcher screen, statement agreed, then the entry with [entry] as its title. */
    fun <T : Activity> openEntry(entry: String, type: Class<T>): T {
        val launcher = AppRunner.launch("")
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        idle()
        val list = launcher.findViewById<ListView>(R.id.entries)
        // Finds the adapter item equal to the title; if there is no match, first() throws
        // NoSuchElementException.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == entry }
        list.performItemClick(null, position, position.toLong())
        // Under Robolectric the click only records the started intent, so the target activity is
        // built from that intent here.
        val intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles the main looper until [done] holds (work on background threads posts back to it). */
    fun waitFor(done: () -> Boolean) {
        // At most 200 rounds, 20 ms apart, which is roughly 4 seconds before giving up.
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    fun screenshot(activity: Activity, name: String) {
        // Runs the main looper's work that is due within the next 100 ms, so delayed posts have
        // run before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val file = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { AppRunner.screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
