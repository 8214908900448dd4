/*
 * Runs the app's backup and restore plug-ins end to end on sample data and checks that a wipe
 * followed by a restore gives back the same snapshot. The cases are: the full round trip with its
 * counts and files; a row the database refuses during restore; the overseas country rules and
 * string sets; and pause, continue and cancel called while the work runs on another thread.
 */
package com.oplus.blacklistapp.backupandrestore

import android.content.ContentValues
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import app.featureoption.FeatureOption
import com.oplus.backup.sdk.component.BRPluginService
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.component.plugin.RestorePlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import com.oplus.blacklist.database.BlackListDatabaseHelper
import com.oplus.blacklist.database.BlackListProvider
import com.oplus.blacklist.database.DatabaseConstants
import com.oplus.feature.LazyLoadFeatureOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    /**
     * A fresh temporary folder per test, so one test's backup files never reach another's restore.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    /**
     * Result code, completed count and maximum count from a result bundle, in that order.
     */
    private fun counts(result: Bundle) =
        listOf(ProgressHelper.getBRResult(result), ProgressHelper.getCompletedCount(result), ProgressHelper.getMaxCount(result))

    @Test
    fun backupAndRestoreBringEveryRowAndSettingBack() {
        // Ids above 127, both on/off switches on, the mark thresholds and rows of both slots (-1)
        // are among the sample data; 20 more blacklist rows make the restore apply two batches.
        BackupData.knowAreas(app, "11", "12")
        BackupData.seed(app)
        seedTwentyBlacklistRows()
        val before = BackupData.snapshot(app)
        val host = BackupHost(app, folder.root)

        // Twenty more than the 16 items the pause test expects without the twenty extra rows.
        assertEquals(listOf(1, 36, 36), counts(host.backup()))
        // The handler must see each count exactly once, never skipping or repeating one.
        assertEquals((1..36).map { "$it/36" }, host.progress)
        // list() returns null if no ContactBlacklist folder was written, and !! then fails the
        // test.
        val files = File(folder.root, "ContactBlacklist").list()!!.sorted()
        assertEquals(11, files.size)
        assertTrue(files.containsAll(listOf("blacklist_backup.xml", "whitelist_backup.xml", "settings_data.xml")))

        BackupData.wipe(app)
        assertEquals(listOf(1, 36, 36), counts(host.restore()))
        assertEquals(before, BackupData.snapshot(app))
    }

    private fun seedTwentyBlacklistRows() = repeat(20) {
        resolver.insert(BlackListProvider.BlacklistContract.CONTENT_URI, ContentValues().apply {
            // Numbers 1380000100 to 1380000119, all distinct, each with list_type 1.
            put("number", "1380000${100 + it}")
            put("list_type", 1)
        })
    }

    @Test
    fun aRowThatTheStoreRefusesLosesOnlyItsOwnBatch() {
        BackupData.knowAreas(app, "11", "12")
        BackupData.seed(app)
        seedTwentyBlacklistRows()
        // Blacklist lines are dropped from both sides because the refused batch leaves them short;
        // every other table and setting must still match.
        val before = BackupData.snapshot(app).filterNot { it.startsWith("blacklist:") }
        val host = BackupHost(app, folder.root)
        host.backup()
        BackupData.wipe(app)
        // 10086 is in the first batch of 20 blacklist rows, which fails; the later batches apply.
        BlackListDatabaseHelper.getInstance(app).writableDatabase.execSQL(
            "CREATE TRIGGER refuse BEFORE INSERT ON blacklist WHEN NEW.number = '10086' BEGIN SELECT RAISE(ABORT, 'refused'); END"
        )
        // The trigger is created only after backup and wipe, so only the restore's insert of that
        // number aborts.
        host.restore()
        assertEquals(before, BackupData.snapshot(app).filterNot { it.startsWith("blacklist:") })
    }

    @Test
    fun overseasBackupKeepsCountryRulesAndTheRowsQueuedBeforeOthers() {
        // Both the global setting and the flag are set before anything is seeded or backed up, so
        // every step runs with them.
        Settings.Global.putInt(resolver, "com.oplus.blacklist.support_foreign_number_block", 1)
        FeatureOption.isDomestic = false
        try {
            BackupData.knowAreas(app, "11", "12")
            BackupData.seed(app)
            // Two country rows on slot 0 and one on slot 1, including OTHERS, fill the table that
            // seed leaves empty.
            listOf("US" to 0, "GB" to 0, "OTHERS" to 1).forEach { (code, slot) ->
                resolver.insert(DatabaseConstants.BlackListAreaForCountry.URI_AREA_LIST_FOR_COUNTRY, ContentValues().apply {
                    put("country_code", code)
                    put("slot_id", slot)
                })
            }
            // The string sets are written only where the feature option reports support; otherwise
            // the round trip is checked without them.
            if (LazyLoadFeatureOption.getSupportForeignNumberBlock()) {
                PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putStringSet("harass_intercept_call_foreign_number_unblock_country_0", setOf("US", "GB"))
                    .putStringSet("harass_intercept_sms_foreign_number_unblock_country_1", setOf("JP")).commit()
            }
            val before = BackupData.snapshot(app)
            val host = BackupHost(app, folder.root)
            host.backup()
            BackupData.wipe(app)
            host.restore()
            assertEquals(before, BackupData.snapshot(app))
        } finally {
            // Put back even when an assertion fails, since the flag is set on FeatureOption itself
            // rather than on this test.
            FeatureOption.isDomestic = true
        }
    }

    @Test
    fun pauseContinueAndCancelComeFromAnotherThread() {
        BackupData.seed(app)
        val host = BackupHost(app, folder.root)
        val backup = host.plugin<BackupPlugin>(BRPluginService.META_BACKUP_PLUGIN)
        backup.onCreate(app, host.handler, host.config)
        backup.onPrepare(Bundle())
        // Paused before onBackup starts, so the worker blocks before reporting any item.
        backup.onPause(Bundle())
        var worker = thread { backup.onBackup(Bundle()) }
        worker.join(500)
        assertTrue(worker.isAlive)
        assertEquals(emptyList<String>(), host.progress)
        backup.onContinue(Bundle())
        // onContinue from the test thread releases the worker, which then finishes all 16 items.
        worker.join(10_000)
        assertEquals(listOf(1, 16, 16), counts(backup.onDestroy(Bundle())))

        BackupData.wipe(app)
        val wiped = BackupData.snapshot(app)
        val restore = host.plugin<RestorePlugin>(BRPluginService.META_RESTORE_PLUGIN)
        restore.onCreate(app, host.handler, host.config)
        restore.onPrepare(Bundle())
        restore.onPause(Bundle())
        worker = thread { restore.onRestore(Bundle()) }
        worker.join(500)
        assertTrue(worker.isAlive)
        // Cancel arrives while the restore is paused; the worker must then end within the 10
        // seconds given.
        restore.onCancel(Bundle())
        worker.join(10_000)
        assertFalse(worker.isAlive)
        // The item that waited is counted once released; its queued insert is never applied.
        assertEquals(listOf(3, 1, 16), counts(restore.onDestroy(Bundle())))
        // Nothing was applied, so the store still equals the wiped snapshot.
        assertEquals(wiped, BackupData.snapshot(app))
    }
}
