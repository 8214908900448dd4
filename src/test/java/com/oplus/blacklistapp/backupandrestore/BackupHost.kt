/*
 * Drives a backup plug-in and then a restore plug-in through their fixed call sequences. It
 * records each progress bundle sent to handler as completed/max text in progress. Both plug-ins
 * share config, built from one folder, so restore reads what an earlier backup on the same host
 * wrote there.
 */
package com.oplus.blacklistapp.backupandrestore

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.BRPluginService
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.component.plugin.RestorePlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import java.io.File

/**
 * The phone backup app's part (see README): finds the app's plug-ins through its plug-in service,
 * backs up into [folder] and restores from it, printing the progress counts and the results.
 */
class BackupHost(private val context: Context, folder: File) {
    val config = BREngineConfig(folder.path, folder.path)
    val progress = mutableListOf<String>()
    val handler = BRPluginHandler { bundle ->
        progress += "${ProgressHelper.getCompletedCount(bundle)}/${ProgressHelper.getMaxCount(bundle)}"
    }

    /** A new plug-in of the class that the plug-in service names under [key]. */
    fun <T> plugin(key: String): T {
        val intent = Intent(BRPluginService.ACTION_PLUGIN).setPackage(context.packageName)
        // single() throws unless exactly one service in this package answers the plug-in action;
        // its meta-data maps key to a class name, built through a no-argument constructor.
        val service = context.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA).single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        return Class.forName(service.metaData.getString(key)!!).getDeclaredConstructor().newInstance() as T
    }

    /**
     * Calls onCreate, onPreview, onPrepare, onBackup and onDestroy in that order and returns the
     * onDestroy bundle, which carries the result and counts; progress is not cleared, so a second
     * backup appends to the first.
     */
    fun backup(plugin: BackupPlugin = plugin(BRPluginService.META_BACKUP_PLUGIN)): Bundle {
        plugin.onCreate(context, handler, config)
        println("backup preview ${plugin.onPreview(Bundle())}")
        println("backup prepare ${plugin.onPrepare(Bundle())}")
        plugin.onBackup(Bundle())
        return plugin.onDestroy(Bundle()).also { println("backup progress $progress\nbackup result $it") }
    }

    fun restore(plugin: RestorePlugin = plugin(BRPluginService.META_RESTORE_PLUGIN)): Bundle {
        // Cleared first so the list holds only this restore's steps.
        progress.clear()
        plugin.onCreate(context, handler, config)
        println("restore prepare ${plugin.onPrepare(Bundle())}")
        plugin.onRestore(Bundle())
        return plugin.onDestroy(Bundle()).also { println("restore progress $progress\nrestore result $it") }
    }
}
