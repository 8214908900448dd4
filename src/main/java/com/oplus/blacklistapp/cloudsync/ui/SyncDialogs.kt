package com.oplus.blacklistapp.cloudsync.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R
import cloudprefs.CloudSyncPreferences
import com.oplus.blacklistapp.cloudsync.MmsSyncHandler
import com.oplus.foundation.settingsync.SettingDataSource

// The cloud sync screen's dialogs; each answers to the CloudSyncSettingFragment that shows it.

private val DialogFragment.settings get() = parentFragment as? CloudSyncSettingFragment

/** Asks the user to let cloud sync use the network, then goes on to open sync; declining clears the consent. */
class ConfirmSyncDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.cloud_sync_net_title)
        .setMessage(R.string.cloud_sync_net_message)
        .setPositiveButton(R.string.cloud_sync_allow) { _, _ ->
            settings?.let {
                CloudSyncPreferences.setNetEnabled(it.preferenceManager.sharedPreferences, true)
                it.checkLoginToSync()
            }
        }
        .setNegativeButton(android.R.string.cancel) { _, _ -> settings?.resetSyncPreference() }
        .create()
}

/** Confirms turning cloud sync off. */
class ResetSyncDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.cloud_sync_close_title)
        .setMessage(R.string.cloud_sync_close_message)
        .setPositiveButton(R.string.cloud_sync_close) { _, _ -> settings?.closeSwitch() }
        .setNegativeButton(android.R.string.cancel, null)
        .create()
}

/** Shown while the cloud's data is checked. */
class LoadingDialogFragment : DialogFragment() {
    init {
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.cloud_sync_checking)
        .setView(ProgressBar(requireContext()))
        .create()
}

/**
 * The cloud holds data already (or could not be asked): which side wins where the data differs on
 * the first sync. Then sync opens.
 */
class SelectSourceDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val failed = arguments?.getBoolean("get_server_data_failed") == true
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.cloud_sync_source_title)
            .setMessage(if (failed) R.string.cloud_sync_source_unknown else R.string.cloud_sync_source_message)
            .setPositiveButton(R.string.cloud_sync_use_cloud) { _, _ -> open(SettingDataSource.CLOUD) }
            .setNegativeButton(R.string.cloud_sync_keep_local) { _, _ -> open(SettingDataSource.LOCAL) }
            .create()
    }

    private fun open(source: SettingDataSource) {
        val accountId = arguments?.getString("account_id") ?: return
        MmsSyncHandler.setSourceType(requireContext(), source.value)
        settings?.openSwitch(accountId)
    }
}
