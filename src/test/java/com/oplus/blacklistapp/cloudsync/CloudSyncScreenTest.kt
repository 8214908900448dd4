/*
 * Drives the cloud-sync settings screen and the app's account and push entry points under
 * Robolectric, then checks what each step leaves in local preferences and in the CloudSyncManager
 * records. Every test starts from a reset cloud with account u1 signed in. The screen tests open
 * the screen, click its first row, answer whichever dialog appears (found by its title or message
 * text) and then wait through a sync pass with awaitPass. The private extensions on
 * CloudSyncSettingActivity reach the fragment tagged cloud_sync and its blacklist_auto_sync
 * switch, so they only work once the activity has added that fragment. The later tests start sync
 * from broadcasts, a push service start and a scheduled alarm instead of the screen.
 */
package com.oplus.blacklistapp.cloudsync

import android.app.AlarmManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.R
import app.push.PushAgent
import cloudprefs.CloudSyncPreferences
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchState
import com.heytap.usercenter.accountsdk.AccountAgent
import com.oplus.blacklistapp.AppRunner
import com.oplus.blacklistapp.FreshProcess
import com.oplus.blacklistapp.Screens
import com.oplus.blacklistapp.cloudsync.SyncTesting.awaitPass
import com.oplus.blacklistapp.cloudsync.SyncTesting.cloud
import com.oplus.blacklistapp.cloudsync.SyncTesting.settings
import com.oplus.blacklistapp.cloudsync.SyncTesting.signIn
import com.oplus.blacklistapp.cloudsync.SyncTesting.uploadFromOtherDevice
import com.oplus.blacklistapp.cloudsync.services.DataChangeSyncService
import com.oplus.blacklistapp.cloudsync.ui.CloudSyncSettingActivity
import com.oplus.blacklistapp.cloudsync.ui.CloudSyncSettingFragment
import com.oplus.blacklistapp.framework.baseui.util.highlight.HighLightSwitchPreference
import com.oplus.foundation.push.PushService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.security.KeyStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CloudSyncScreenTest {
    /**
     * The Robolectric application; prefs is its default SharedPreferences, where the tests write
     * open_days_0 before a sync and read it back after one.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun signedIn() {
        // Runs before every test: it resets the CloudSyncManager instance that every helper
        // reaches through cloud, then signs u1 in, so each test begins as account u1.
        cloud.reset()
        signIn("u1")
    }

    /**
     * Returns the CloudSyncSettingActivity that Screens.openEntry reaches from the entry titled
     * R.string.cloud_sync; the extensions below are called on this activity.
     */
    private fun open() = Screens.openEntry(app.getString(R.string.cloud_sync), CloudSyncSettingActivity::class.java)

    /**
     * The cast throws if no fragment has been added under the tag cloud_sync yet, so call this
     * only after the screen is set up.
     */
    private fun CloudSyncSettingActivity.fragment() = supportFragmentManager.findFragmentByTag("cloud_sync") as CloudSyncSettingFragment

    /**
     * The !! fails the test at once if the fragment's preference screen has no key
     * blacklist_auto_sync.
     */
    private fun CloudSyncSettingActivity.switch() = fragment().findPreference<HighLightSwitchPreference>("blacklist_auto_sync")!!

    /**
     * The item view at adapter position 0, which the click and highlight checks act on;
     * findViewHolderForAdapterPosition returns null until the list has laid that row out, hence
     * the !!.
     */
    private fun CloudSyncSettingActivity.row() = fragment().listView.findViewHolderForAdapterPosition(0)!!.itemView

    /**
     * Clicks the first row as a user would, then calls Screens.idle so work the click queued can
     * run before the test looks for a dialog.
     */
    private fun CloudSyncSettingActivity.click() {
        row().performClick()
        Screens.idle()
    }

    /**
     * The text argument is a string resource that identifies the dialog by its title or message,
     * and the wait holds until that text is on screen. The button argument is an
     * AlertDialog.BUTTON_* constant clicked on the latest dialog; the cast fails if that dialog is
     * not an AlertDialog.
     */
    private fun CloudSyncSettingActivity.press(text: Int, button: Int) {
        Screens.waitFor { AppRunner.texts(this).contains(app.getString(text)) }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        Screens.idle()
    }

    /** Sync opens as the switch turns on; then its pass runs. */
    private fun CloudSyncSettingActivity.awaitOpen() {
        Screens.waitFor { switch().isChecked }
        awaitPass()
    }

    /**
     * Opens sync for u1 without the screen, for tests that drive sync from broadcasts or push: it
     * records network consent, switches account sync on through createSyncCompatApi and waits for
     * the first pass.
     */
    private fun openSync() {
        CloudSyncPreferences.setNetEnabled(prefs, true)
        createSyncCompatApi().setAccountSyncEnabled(true, "u1")
        awaitPass()
    }

    /**
     * Walks the switch through its whole cycle: network consent, sync opening with the local
     * setting uploaded, then closing on confirm. NATIVE graphics mode and the fixed qualifiers
     * give the screenshot taken halfway real rendering at a set size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun theSwitchAsksForTheNetworkThenOpensSyncAndClosesItOnConfirm() {
        // The local value set before sync opens must appear in the cloud settings zone after the
        // first pass as the string 5, because settings() reads values as strings.
        prefs.edit().putInt("open_days_0", 5).commit()
        val screen = open()
        // With u1 signed in and sync never opened, the switch starts enabled but off.
        assertTrue(screen.switch().isEnabled)
        assertFalse(screen.switch().isChecked)
        // The first click brings up the network-consent dialog, found by cloud_sync_net_title; its
        // positive button lets sync open.
        screen.click()
        screen.press(R.string.cloud_sync_net_title, AlertDialog.BUTTON_POSITIVE)
        screen.awaitOpen()
        assertEquals("5", settings()["open_days_0"])
        Screens.screenshot(screen, "cloud-sync")

        // A second click on the now-checked switch asks to close sync instead. Confirming it
        // clears the switch and leaves the CloudSyncManager switch state at CLOSE.
        screen.click()
        screen.press(R.string.cloud_sync_close_title, AlertDialog.BUTTON_POSITIVE)
        Screens.waitFor { !screen.switch().isChecked }
        assertEquals(SwitchState.CLOSE.state, cloud.syncSwitchCompat.switchState)
    }

    /**
     * The cloud already holds 7 from another device and the device holds 9, so the click asks
     * which side to keep. Network consent is granted up front, so this question is the first
     * dialog. The negative button keeps the local side, so both the device and the cloud end with
     * 9.
     */
    @Test
    fun dataInTheCloudAsksWhichSideToKeep() {
        CloudSyncPreferences.setNetEnabled(prefs, true)
        uploadFromOtherDevice("open_days_0", "7")
        prefs.edit().putInt("open_days_0", 9).commit()
        val screen = open()
        screen.click()
        screen.press(R.string.cloud_sync_source_message, AlertDialog.BUTTON_NEGATIVE)
        screen.awaitOpen()
        assertEquals(9, prefs.getInt("open_days_0", 0))
        assertEquals("9", settings()["open_days_0"])
    }

    /**
     * With no account signed in, the click hands off to the account app: the next started activity
     * carries AccountAgent.ACTION_SIGN_IN, and the switch stays off.
     */
    @Test
    fun signedOutTheSwitchAsksTheAccountAppToSignIn() {
        CloudSyncPreferences.setNetEnabled(prefs, true)
        signIn(null)
        val screen = open()
        screen.click()
        // peekNextStartedActivity is null until some activity has been started, so the safe call
        // keeps the wait polling instead of throwing.
        Screens.waitFor { shadowOf(app).peekNextStartedActivity()?.action == AccountAgent.ACTION_SIGN_IN }
        assertFalse(screen.switch().isChecked)
    }

    /**
     * Starts the screen the way a settings search result does, with fragment_args_key naming the
     * row, and expects that row to be highlighted.
     */
    @Test
    fun aSearchResultHighlightsTheSwitch() {
        val intent = Intent("oplus.intent.action.BLACKLIST_CLOUD_SETTINGS").setPackage(app.packageName)
            .putExtra(":settings:fragment_args_key", "blacklist_cloud_sync_auto")
        // Built with Robolectric.buildActivity rather than Screens.openEntry so the intent can
        // carry the search extras; setup takes the activity through create, start and resume.
        val screen = Robolectric.buildActivity(CloudSyncSettingActivity::class.java, intent).setup().get()
        Screens.idle()
        // The row's background is the highlight's colour (fading out), not its own selector.
        assertTrue(screen.row().background is ColorDrawable)
    }

    /**
     * With sync open, a login broadcast runs a pass that pulls the cloud value 7 down and
     * registers for push. Two logouts then clear the last sync time and stop the service, and two
     * logins with different accounts close the switch.
     */
    @Test
    fun accountBroadcastsStartAndStopSync() {
        openSync()
        uploadFromOtherDevice("open_days_0", "7")
        app.sendBroadcast(Intent("oplus.intent.action.usercenter.ACCOUNT_LOGIN"))
        Screens.idle()
        awaitPass()
        assertEquals(7, prefs.getInt("open_days_0", 0))
        assertTrue(PushAgent.instance.isRegistered())

        // The wait is for exactly 0; using -1 as the default means a missing key cannot pass for a
        // cleared one.
        val lastSync = app.getSharedPreferences("sync_pref", 0)
        app.sendBroadcast(Intent("oplus.intent.action.usercenter.ACCOUNT_LOGOUT").putExtra("com.heytap.usercenter.clean_data", true))
        Screens.waitFor { lastSync.getLong("blacklist_last_sync_time", -1) == 0L }
        Screens.waitFor { !PushAgent.instance.isRegistered() && !cloud.isServiceAvailable }
        // After a clean_data logout the stored user id is the empty string rather than absent;
        // with the null default, a missing key would fail this assertion.
        assertEquals("", app.getSharedPreferences("UC_account_pref", 0).getString("user_id", null))

        // Sets the last sync time back to 1 so the second logout, sent with the oppo action and no
        // clean_data extra, must also reset it to 0.
        lastSync.edit().putLong("blacklist_last_sync_time", 1L).commit()
        app.sendBroadcast(Intent("oppo.intent.action.usercenter.ACCOUNT_LOGOUT"))
        Screens.waitFor { lastSync.getLong("blacklist_last_sync_time", -1) == 0L }
        Screens.waitFor { !cloud.isServiceAvailable }

        // Signing in with another account stops sync: its switch closes.
        signIn("u2")
        // The u2 login is sent first, and the test waits until UC_account_pref holds a non-empty
        // user id, so the u3 login that follows is a change away from a recorded account.
        app.sendBroadcast(Intent("oppo.intent.action.usercenter.ACCOUNT_LOGIN"))
        Screens.idle()
        Screens.waitFor { app.getSharedPreferences("UC_account_pref", 0).getString("user_id", "") != "" }
        signIn("u3")
        app.sendBroadcast(Intent("oplus.intent.action.usercenter.ACCOUNT_LOGIN"))
        Screens.waitFor { cloud.syncSwitchCompat.switchState == SwitchState.CLOSE.state && !cloud.isServiceAvailable }
    }

    /**
     * Opening sync gives CloudSyncManager a push token. Starting PushService with a message for
     * channel cloudkit, handleType SYNC and module blacklist then runs a pass that pulls 7 down.
     */
    @Test
    fun aCloudPushMessageStartsSyncAndPushRegistersItsToken() {
        openSync()
        assertNotNull(cloud.pushToken)
        uploadFromOtherDevice("open_days_0", "7")
        val message = JSONObject().put("channel", "cloudkit").put("handleType", "SYNC").put("module", "blacklist")
        val intent = Intent(app, PushService::class.java).putExtra("content", message.toString()).putExtra("globalId", "m1")
        // Drives the service's lifecycle by hand: create, then startCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(PushService::class.java, intent).create().startCommand(0, 1)
        awaitPass()
        assertEquals(7, prefs.getInt("open_days_0", 0))
    }

    /**
     * A second data change within four hours of a sync makes the app ask the account server for
     * the account's devices. The reply lists only d1, so the change is held back and an alarm is
     * scheduled. Once the recorded change time is moved five hours back, the alarm's intent starts
     * DataChangeSyncService, and that service uploads the change.
     */
    @Test
    fun aDataChangeOnASingleDeviceAccountWaitsForTheService() {
        // The account server on this machine, over TLS with a certificate the JVM is told to trust.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        // The trust store is a PKCS12 file holding only this certificate, under alias account with
        // password test. The three javax.net.ssl properties point the JVM's default trust at it,
        // so default TLS connections accept the server.
        val trust = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            // A KeyStore must be loaded before use; load(null, null) creates it empty.
            load(null, null)
            setCertificateEntry("account", certificate.certificate)
            trust.outputStream().use { store(it, "test".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trust.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "test")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val server = MockWebServer()
        // The false argument stops the server from tunnelling through a proxy.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        // A single queued reply: code 200 and a data array with one device, d1.
        server.enqueue(MockResponse().setBody(JSONObject().put("code", 200).put("data", """[{"deviceId":"d1"}]""").toString()))
        // The account host is read from the Settings.Global key blacklist_account_host, here
        // localhost with the server's port.
        Settings.Global.putString(app.contentResolver, "blacklist_account_host", "localhost:${server.port}")
        FreshProcess.reset() // the account config is taken once a process: set up again with the host
        createSyncCompatApi().setup(app, false)
        openSync()

        // The first data change syncs; the next within four hours asks how many devices the account has.
        prefs.edit().putInt("open_days_0", 6).commit()
        // Two seconds of main-looper time let the first change's delayed sync request fire before
        // the pass is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitPass()
        // This second change is not followed by a pass: the test waits for an alarm instead.
        prefs.edit().putInt("not_intercept_repeat_call", 1).commit()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        Screens.waitFor { alarms.peekNextScheduledAlarm() != null }
        // takeRequest returns the device-count request the server received, and that request
        // carried the header token-u1.
        assertEquals("token-u1", server.takeRequest().getHeader("token"))
        // This passes whether the key is missing or holds anything but 1, showing the held-back
        // change has not gone up yet.
        assertEquals(null, settings()["not_intercept_repeat_call"].takeIf { it == "1" })

        // Four hours on, the alarm starts the service and the change goes up.
        app.getSharedPreferences("sync_prepare_pref", 0).edit()
            .putLong("blacklist_data_change_sync", System.currentTimeMillis() - 5 * 3600_000L).commit()
        // Moves the data-change mark in sync_prepare_pref back by 5 * 3600_000 = 18,000,000 ms,
        // five hours, past the four-hour gap. The service then starts with the very intent saved
        // in the scheduled alarm's PendingIntent.
        val scheduled = shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent
        Robolectric.buildService(DataChangeSyncService::class.java, scheduled).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitPass()
        assertEquals("1", settings()["not_intercept_repeat_call"])
        // Stops the server and clears the three trust-store properties (the bare name, then the
        // Password and Type suffixes) so later tests in this JVM use the default trust.
        server.shutdown()
        listOf("", "Password", "Type").forEach { System.clearProperty("javax.net.ssl.trustStore$it") }
    }
}
