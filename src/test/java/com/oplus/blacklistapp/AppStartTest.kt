/*
 * Checks the app's start the way a user meets it. The application object and its service locator
 * must be in place, and the launcher opens HarassInterceptSetting under the statement dialog.
 * Confirming the statement shows the entries list and is remembered on the next launch, while
 * declining it finishes the activity.
 */
package com.oplus.blacklistapp

import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.R
import app.di.ServiceLocator
import appcontext.AppContextHolder
import com.oplus.blacklistapp.app.BlackListApp
import com.oplus.blacklistapp.callintercept.settings.HarassInterceptSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import torrilin.PackageProvider

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherOpensRulesScreenBehindTheStatement() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BlackListApp)
        assertEquals(app, AppContextHolder.context)
        // The locator resolves a PackageProvider that reports this app's own package.
        assertEquals(app.packageName, ServiceLocator.resolve(PackageProvider::class.java)!!.getAppPackage())

        val activity = AppRunner.launch("")
        assertTrue(activity is HarassInterceptSetting)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog's texts are gathered along with the activity's texts.
        assertTrue(AppRunner.texts(activity).contains("Using ${app.getString(R.string.app_name)}"))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Click handling runs on the main looper, so it is idled before the state checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        assertNotNull(activity.findViewById<ListView>(R.id.entries))

        // Once confirmed, the statement is not asked again.
        val again = AppRunner.launch("")
        // Passes only if no dialog is showing or the showing one is still the first; a new
        // statement dialog would fail it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog() !== dialog)
        assertFalse(again.isFinishing)
    }

    @Test
    fun decliningTheStatementClosesTheScreen() {
        val activity = AppRunner.launch("")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
