/*
 * Opens an activity in Robolectric the way a launcher would and records what it shows. launch()
 * turns a class name, an action or an empty string into an intent, resolves it through the package
 * manager and sets up the matching activity. texts() walks the visible views of the window and of
 * any showing dialog. screenshot() draws both into one bitmap, and show() prints the texts and
 * saves the image. Other tests reuse the companion functions.
 */
package com.oplus.blacklistapp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import java.io.File

/**
 * The start command (see README): boots the app as Android does and opens the launcher screen, or
 * the activity class or intent action that the property `app.open` names; prints the texts shown,
 * confirms the statement dialog, prints again and writes screenshots under target/screenshots.
 * Not picked up by the normal test run (its name ends in Runner).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppRunner {
    @Test
    fun start() {
        // An unset property becomes an empty string, which launch() treats as the launcher entry.
        val activity = launch(System.getProperty("app.open").orEmpty())
        show(activity, "1-start")
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            // After the confirm click, the main looper is idled so the click handling has run
            // before the second capture.
            it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            show(activity, "2-confirmed")
        }
    }

    companion object {
        /** Starts an activity from its intent as the launcher or another app would. */
        fun launch(open: String): Activity {
            val context = RuntimeEnvironment.getApplication()
            val intent = when {
                open.isEmpty() -> Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
                // A name containing a dot that loads as a class is used as an activity class;
                // anything else is used as an intent action within this package.
                open.contains('.') && runCatching { Class.forName(open) }.isSuccess -> Intent().setClassName(context, open)
                else -> Intent(open).setPackage(context.packageName)
            }
            // The first matching activity is used; if nothing matches, first() throws
            // NoSuchElementException.
            val info = context.packageManager.queryIntentActivities(intent, 0).first().activityInfo
            // Makes the intent explicit, so the activity built below receives it as Android would
            // deliver it.
            intent.setClassName(info.packageName, info.name)
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name) as Class<Activity>
            // setup() takes the activity through create, start and resume and makes it visible.
            return Robolectric.buildActivity(cls, intent).setup().get()
        }

        /** Every text on the activity's window and on a showing dialog. */
        fun texts(activity: Activity): List<String> {
            // Runs posted work first, so text that is set asynchronously is included.
            shadowOf(Looper.getMainLooper()).idle()
            val out = mutableListOf<String>()
            collect(activity.window.decorView, out)
            (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.let { collect(it.window!!.decorView, out) }
            return out
        }

        private fun collect(view: View, out: MutableList<String>) {
            // A view that is not VISIBLE is skipped together with its whole subtree.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && !view.text.isNullOrEmpty()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
        }

        private fun show(activity: Activity, name: String) {
            println("== ${activity.javaClass.simpleName} ($name)")
            texts(activity).forEach { println("  $it") }
            // Files are named by activity class and step, so a rerun overwrites them.
            val file = File("target/screenshots/${activity.javaClass.simpleName}-$name.png")
            file.parentFile.mkdirs()
            file.outputStream().use { screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: $file")
        }

        /** The activity's window with a showing dialog drawn over it. */
        fun screenshot(activity: Activity): Bitmap {
            val decor = activity.window.decorView
            // Sized from the decor view, so the activity must already be laid out; a zero width or
            // height makes createBitmap throw.
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            decor.draw(canvas)
            (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
                canvas.drawColor(0x66000000)
                // The dialog is drawn over the dimmed window; save and restore keep the translate
                // below from affecting anything drawn later.
                canvas.save()
                // Centres the dialog: for example, a 300-wide dialog on a 720-wide window is
                // shifted right by (720-300)/2 = 210.
                canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
                dialog.draw(canvas)
                canvas.restore()
            }
            return bitmap
        }
    }
}
