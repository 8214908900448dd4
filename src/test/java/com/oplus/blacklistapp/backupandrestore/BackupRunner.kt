/*
 * Seeds the sample data, backs it up into a folder on disk, wipes the store, restores and prints
 * both snapshots so the files and the outcome can be inspected; it asserts nothing.
 */
package com.oplus.blacklistapp.backupandrestore

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The backup example (see README): puts sample rows and settings in the store, lets the host back
 * them up into target/backup and restore them into the emptied store, and prints the store before
 * and after. Not picked up by the normal test run (its name ends in Runner).
 */
@RunWith(RobolectricTestRunner::class)
class BackupRunner {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        BackupData.knowAreas(app, "11", "12")
        BackupData.seed(app)
        val before = BackupData.snapshot(app)
        // Relative to the working directory and deleted first, so files from an earlier run are
        // neither listed nor restored.
        val folder = File("target/backup").apply { deleteRecursively() }
        val host = BackupHost(app, folder)
        host.backup()
        println("files in $folder/ContactBlacklist: ${File(folder, "ContactBlacklist").list()!!.sorted()}")
        BackupData.wipe(app)
        host.restore()
        val after = BackupData.snapshot(app)
        println("before the backup:\n  ${before.joinToString("\n  ")}")
        println(if (after == before) "after the restore: the same" else "after the restore:\n  ${after.joinToString("\n  ")}")
    }
}
