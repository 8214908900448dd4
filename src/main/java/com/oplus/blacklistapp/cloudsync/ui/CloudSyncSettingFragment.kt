/*
 * Shows one auto-sync switch and drives cloud sync for it through AccountSyncUtil and
 * CloudSyncPreferences. Tapping the switch never flips it directly. The change listener returns
 * false and routes to a close dialog, a network dialog or the login check, and the switch is set
 * later from the result of the sync call. Account and server calls run on Dispatchers.IO, and each
 * result is posted back to Dispatchers.Main before the preference is touched. Child dialogs are
 * looked up by tag, so each is shown at most once.
 */
package com.oplus.blacklistapp.cloudsync.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.coui.appcompat.preference.COUIPreferenceWithAppbarFragment
import com.oplus.blacklistapp.cloudsync.StringRes
import com.oplus.blacklistapp.cloudsync.XmlRes
import com.oplus.blacklistapp.framework.baseui.util.highlight.HighLightSwitchPreference
import com.oplus.foundation.cloudsync.SyncLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import cloudaccount.AccountSyncUtil
import cloudaccount.CloudSyncCallback
import cloudprefs.CloudSyncPreferences

class CloudSyncSettingFragment : COUIPreferenceWithAppbarFragment() {

    /**
     * Lazy, so the lookup happens on first use, after onCreate has added the XML; the cast throws
     * if no preference with this key exists.
     */
    private val switchPreference by lazy {
        findPreference<HighLightSwitchPreference>(KEY_AUTO_SYNC) as HighLightSwitchPreference
    }

    override fun getTitle(): String {
        return getString(StringRes.SYNC)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initSwitch and handleSearchHighlight, because both touch
        // switchPreference and its first access needs these preferences loaded.
        addPreferencesFromResource(XmlRes.CLOUD_SYNC_SETTINGS)
        initSwitch()
        handleSearchHighlight(activity?.intent)
    }

    override fun onResume() {
        super.onResume()
        // The switch is disabled only when cloud sync is unsupported (see initSwitch), so then it
        // is forced off without asking the account layer.
        if (switchPreference.isEnabled) {
            updateAutoSyncSwitch()
        } else {
            switchPreference.isChecked = false
        }
    }

    private fun updateAutoSyncSwitch() {
        val isNetEnable = CloudSyncPreferences.isNetEnabled(preferenceManager.sharedPreferences)
        SyncLogger.logDebug("CloudSyncSettingFragment", "KEY_NET_ENABLE = $isNetEnable")
        if (isNetEnable) {
            lifecycleScope.launch(Dispatchers.IO) {
                // The switch shows on only when an account is logged in, it is the same account as
                // the last sync, and auto sync is open; for example, a different newly logged-in
                // account shows off even if sync was open before.
                val accountId = AccountSyncUtil.getAccountId()
                //根据账号状态，决定开关的状态
                val isOpening = accountId != null &&
                        !AccountSyncUtil.isDiffLastAccount(accountId) &&
                        AccountSyncUtil.isAutoSyncOpen()
                // The UI update goes back to Main; once sync is on, any select-source dialog still
                // showing is dismissed.
                lifecycleScope.launch(Dispatchers.Main) {
                    switchPreference.isChecked = isOpening
                    if (isOpening) {
                        (childFragmentManager.findFragmentByTag(TAG_SELECT_SOURCE) as? SelectSourceDialogFragment)?.dismiss()
                    }
                }
            }
        } else {
            // Without network permission the switch shows off, and no account call is made.
            switchPreference.isChecked = false
        }
    }

    //检查新登录ID，能否同步
    private fun checkAccountToSync(accountId: String) {
        // Called from IO coroutines, since getServerDataStatus and changeSyncSwitch are awaited
        // inline here.
        val isDiffLastAccount = AccountSyncUtil.isDiffLastAccount(accountId)
        SyncLogger.logDebug("CloudSyncSettingFragment", "checkAccountToSync isDiffLastAccount = $isDiffLastAccount")
        if (isDiffLastAccount) {
            // An existing loading dialog is reused by tag; showOpeningDialog only schedules the
            // show, so the dialog may not be visible yet.
            val openingDialog = childFragmentManager.findFragmentByTag(TAG_OPENING) ?: showOpeningDialog()
            val serverDataStatus = AccountSyncUtil.getServerDataStatus()
            // Only status NO_DATA turns sync on here; any other status leaves isSync false and
            // leaves the choice to the user.
            val isSync = if (serverDataStatus == NO_DATA) {
                //服务器数据都为空，才会执行同步操作
                AccountSyncUtil.changeSyncSwitch(true, accountId)
            } else {
                //其他情况，同步开关都为关闭
                false
            }
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    (openingDialog as? DialogFragment)?.dismiss()
                    // For example, status 1 opens the source dialog with failed=false, and any
                    // value other than 0 or 1, such as 2, opens it with failed=true.
                    when (serverDataStatus) {
                        //都没有数据
                        NO_DATA -> {
                            switchPreference.isChecked = isSync
                        }
                        //有其中一个数据
                        HAS_DATA -> {
                            showSelectSourceDialog(accountId, false)
                        }
                        //拉取服务器数据失败
                        else -> {
                            showSelectSourceDialog(accountId, true)
                        }
                    }
                } catch (throwable: Throwable) {
                    // Errors from dismissing or showing dialogs are only logged, so the coroutine
                    // ends quietly.
                    SyncLogger.logError("CloudSyncSettingFragment", "checkAccountToSync dismiss: $throwable ${throwable.message}")
                }
            }
        } else {
            // Same account as the last sync: sync is turned on without asking, and the switch
            // mirrors whether that worked.
            val isSync = AccountSyncUtil.changeSyncSwitch(true, accountId)
            lifecycleScope.launch(Dispatchers.Main) {
                switchPreference.isChecked = isSync
            }
        }
    }

    internal fun checkLoginToSync() {
        if (AccountSyncUtil.isCloudSyncSupport()) {
            lifecycleScope.launch(Dispatchers.IO) {
                // A known account is checked at once; otherwise the login id is refreshed and the
                // check continues in onLogin on a new IO coroutine.
                AccountSyncUtil.getAccountId()?.let { accountId ->
                    checkAccountToSync(accountId)
                } ?: run {
                    AccountSyncUtil.refreshLoginAccountId(object : CloudSyncCallback {
                        override fun onRejectRefresh() {
                            SyncLogger.logDebug("CloudSyncSettingFragment", "refreshLoginAccountId rejectRefresh")
                        }

                        override fun onLogin(accountId: String?) {
                            if (accountId != null) {
                                lifecycleScope.launch(Dispatchers.IO) {
                                    checkAccountToSync(accountId)
                                }
                            } else {
                                SyncLogger.logDebug("CloudSyncSettingFragment", "refreshLoginAccountId accountId is null")
                            }
                        }
                    })
                    // Logged right after the callback is registered, before any login result
                    // arrives.
                    SyncLogger.logDebug("CloudSyncSettingFragment", "checkLoginToSync but accountId is null")
                }
            }
        } else {
            SyncLogger.logDebug("CloudSyncSettingFragment", "checkLoginToSync isCloudSyncSupport false")
        }
    }

    private fun initSwitch() {
        // isChecked here is still the state before the tap: checked opens the close dialog,
        // unchecked with network allowed starts the login check, and otherwise the network dialog
        // is shown. Returning false keeps the preference from changing itself.
        switchPreference.setOnPreferenceChangeListener { _, _ ->
            when {
                switchPreference.isChecked -> showCloseSyncDialog()
                CloudSyncPreferences.isNetEnabled(preferenceManager.sharedPreferences) -> checkLoginToSync()
                else -> showNetDialog()
            }
            false
        }
        // onResume relies on this flag to tell whether sync is supported.
        switchPreference.isEnabled = AccountSyncUtil.isCloudSyncSupport()
    }
    
    private fun showCloseSyncDialog() {
        if (childFragmentManager.findFragmentByTag(TAG_CLOSE_DIALOG) == null) {
            val closeSyncDialog = ResetSyncDialogFragment()
            closeSyncDialog.show(childFragmentManager, TAG_CLOSE_DIALOG)
        }
    }
    
    private fun showNetDialog() {
        if (childFragmentManager.findFragmentByTag(TAG_NET_DIALOG) == null) {
            val dialog = ConfirmSyncDialogFragment()
            dialog.show(childFragmentManager, TAG_NET_DIALOG)
        }
    }

    /**
     * The show is posted to Main and skipped unless the fragment is added and resumed, so the
     * returned dialog may never appear; callers still dismiss it.
     */
    private fun showOpeningDialog(): DialogFragment{
        val openingDialog = LoadingDialogFragment()
        lifecycleScope.launch(Dispatchers.Main){
            if(isAdded && isResumed){
                openingDialog.show(childFragmentManager, TAG_OPENING)
            }
        }
        return openingDialog
    }
    
    /**
     * Passes the account id and whether the server fetch failed as arguments under these keys.
     */
    private fun showSelectSourceDialog(accountId: String,getServerDataFailed: Boolean) {
        if (childFragmentManager.findFragmentByTag(TAG_SELECT_SOURCE) == null) {
            val selectSourceDialog = SelectSourceDialogFragment()
            val bundle = Bundle()
            bundle.putString("account_id", accountId)
            bundle.putBoolean("get_server_data_failed", getServerDataFailed)
            selectSourceDialog.arguments=bundle
            selectSourceDialog.show(childFragmentManager, TAG_SELECT_SOURCE)
        }
    }
    
    //打开同步，并根据结果更新开关
    fun openSwitch(accountId: String) {
        // When sync is unsupported, this only logs and leaves the switch as it is.
        if (AccountSyncUtil.isCloudSyncSupport()) {
            lifecycleScope.launch(Dispatchers.IO) {
                val isSync = AccountSyncUtil.changeSyncSwitch(true, accountId)
                lifecycleScope.launch(Dispatchers.Main) {
                    switchPreference.isChecked = isSync
                }
            }
        } else {
            SyncLogger.logDebug("CloudSyncSettingFragment", "openSwitch isCloudSyncSupport false")
        }
    }
    
    //关闭同步，并根据结果更新开关
    fun closeSwitch() {
        lifecycleScope.launch(Dispatchers.IO) {
            val isOk = AccountSyncUtil.closeSync()
            lifecycleScope.launch(Dispatchers.Main) {
                // The switch turns off only when closeSync reports success; on failure it stays
                // checked.
                switchPreference.isChecked = !isOk
            }
        }
    }
    
    //搜索高亮功能入口，启动界面后，会调用一次
    fun handleSearchHighlight(intent: Intent?) {
        intent?.let {
            // Only this extra with the matching key marks the switch for highlighting; a missing
            // intent or a missing extra does nothing.
            val highlightKey: String? = it.getStringExtra(":settings:fragment_args_key")
            SyncLogger.logDebug("CloudSyncSettingFragment", "searchHighlight=$highlightKey")
            if (highlightKey == "blacklist_cloud_sync_auto") {
                switchPreference.highlightPending = true
            }
        }
    }
    
    fun resetSyncPreference() {
        // Clears the stored sync settings in this fragment's shared preferences.
        CloudSyncPreferences.reset(preferenceManager.sharedPreferences)
    }

    companion object {
        /**
         * Must match the key of the switch in the cloud sync settings XML.
         */
        private const val KEY_AUTO_SYNC = "blacklist_auto_sync"
        private const val TAG_OPENING = "opening"
        private const val TAG_SELECT_SOURCE = "select_source"
        private const val TAG_CLOSE_DIALOG = "close_sync_dialog"
        private const val TAG_NET_DIALOG = "net_dialog"

        // 服务器数据状态
        private const val NO_DATA = 0
        /**
         * Codes compared with getServerDataStatus; checkAccountToSync treats any other value as a
         * failed fetch.
         */
        private const val HAS_DATA = 1
    }

}
