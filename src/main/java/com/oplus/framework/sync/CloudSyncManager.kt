/*
 * Coordinates cloud sync per module: the companion keeps maps from module name to SyncManager and
 * sync gap, filled by initSyncManagers, and many calls return false, -1 or do nothing until that
 * has run. Login and push requests go through checkAndStartSync, which compares the account with
 * the in-memory lastAccountId or the hashed id in preferences, then either stops sync for a
 * changed account or starts it through startSyncForAccount and doSync. Push handling is tied to
 * sync: starting sync registers pushListener with PushAgent, and stopSync unregisters it. Last
 * sync times live in the "sync_pref" shared preferences and decide whether an app-start request
 * syncs.
 */
package com.oplus.framework.sync

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.backup.SyncManagerData
import app.backup.Zone
import com.heytap.cloudkit.libsync.push.CloudPushMessage
import com.heytap.usercenter.accountsdk.model.SignInAccount
import com.oplus.foundation.account.AccountListener
import com.oplus.foundation.account.AccountLog
import com.oplus.foundation.account.AccountStore
import com.oplus.foundation.account.Accounts
import com.oplus.foundation.cloudsync.RequestSource
import com.oplus.foundation.cloudsync.SyncLogger
import com.oplus.foundation.cloudsync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.push.PushAgent
import app.push.PushListener
import app.push.PushLog
import app.push.SptDataMessage
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import com.heytap.cloudkit.libsync.ext.CloudSyncManager as CloudKitSyncManager

/**
 * Provides cloud sync functions for business APP.
 */
internal class CloudSyncManager {
    /**
     * True while pushListener is added to PushAgent; set by initSync and cleared by stopPushSync,
     * both synchronized on this instance.
     */
    private var initialized = false
    private var accountChangeChecker: AccountChangeChecker? = null
    /**
     * Account of the latest started sync, held only in memory; null at first and after stopSync,
     * in which case checkAndStartSync compares with the stored hashed id instead.
     */
    private var lastAccountId: String? = null

    private val pushListener = object : PushListener {
        override fun onToken(token: String) {
            if (token != null) {
                // Registration with CloudKit runs on the IO dispatcher, so onToken returns without
                // waiting for it.
                GlobalScope.launch(Dispatchers.IO) {
                    CloudKitSyncManager.getInstance().registerPush(token)
                }
            } else {
                PushLog.logError(TAG, "onRegisterSuccess but token is null")
            }
        }

        override fun onFailure(resultCode: Int, message: String) {
            PushLog.logError(TAG, "onRegisterFailed resultCode: $resultCode;message: $message")
        }

        // Returns false for null content, unparseable JSON or a channel other than "cloudkit", and
        // true otherwise, even when the parsed message is null or is not a SYNC message.
        override fun onMessage(sptDataMessage: SptDataMessage): Boolean {
            val content: String = sptDataMessage.content ?: return false

            var channel: String
            try {
                // optString yields an empty string when the key is absent, so a message without a
                // channel fails the check below.
                channel = JSONObject(content).optString("channel")
            } catch (e: Throwable) {
                PushLog.logError(TAG, "parseMessage return e $e")
                return false
            }
            if ("cloudkit" != channel) {
                PushLog.logError(TAG, "parseMessage return channel $channel")
                return false
            }
            val message: CloudPushMessage? = CloudKitSyncManager.parsePushMessage(content)
            SyncLogger.logDebug(TAG, "parseMessage message = $message")
            if (message != null) {
                // Only SYNC messages that name a module start sync; the start runs on the IO
                // dispatcher rather than on the callback thread.
                if (CloudPushMessage.HandleType.SYNC == message.handleType) {
                    val module = message.module
                    if (module != null) {
                        GlobalScope.launch(Dispatchers.IO) {
                            pushToStartSync(module)
                        }
                    }
                }
            }
            return true
        }
    }

    fun isSwitchOpen(module: String): Boolean {
        val isSwitchOpen = getSyncManager(module)?.isSyncSwitchOn() ?: false
        SyncLogger.logDebug(TAG, "isSwitchOpen switchOpen = $isSwitchOpen")
        return isSwitchOpen
    }

    /**
     * Open data sync, this method should be called when sync switch on.
     *
     * @param accountId current account id.
     * @return true means sync open success, otherwise open fail.
     */
    fun openSync(module: String, allNetworks: Boolean, accountId: String): Boolean {
        // A missing manager counts as a failed open, so nothing below runs.
        var openSuc: Boolean = getSyncManager(module)?.openSyncSwitch(allNetworks) ?: false
        SyncLogger.logDebug(TAG, "openSwitch = $openSuc")
        if (openSuc) {
            SyncLogger.logDebug("SyncHandler", "openToStartSync")
            // Without appContext the method reports failure even though the switch was already
            // opened.
            val context = appContext ?: return false
            // With no stored id or a different one, earlier sync is stopped without closing the
            // switch (skipCheck makes that call return true), so openSuc ends up equal to the
            // result of saving the new hashed id.
            if (isDifferentLastAccount(context, module, accountId)) {
                openSuc = stopSyncOnAccountChange(module, true) && saveLastAccount(context, module, accountId)
            }
            if (openSuc) {
                startSyncForAccount(module, accountId, RequestSource.OPEN)
                StatisticsUtils.trackAutoSyncSwitch(context, true)
            }
        }
        return openSuc
    }

    /**
     * Stop sync once close sync switch.
     *
     * @return true if stop sync success, otherwise fail.
     */
    @Synchronized
    fun stopSyncOnSwitchClose(module: String): Boolean {
        StatisticsUtils.trackSyncStep(appContext, "stopSync closeSwitch")
        // Clears push, last sync time and lastAccountId without resetting the option switch, then
        // closes the switch.
        stopSync(module, false, false, false)
        val switchOff = getSyncManager(module)?.closeSync() ?: false
        if (switchOff) {
            val context = appContext ?: return switchOff
            StatisticsUtils.trackAutoSyncSwitch(context, false)
        }
        return switchOff
    }

    fun pushToStartSync(module: String) {
        SyncLogger.logDebug(TAG, "pushToStartSync")
        startSync(module, RequestSource.PUSH)
    }

    /**
     * Returns true only when sync was started. Example: lastAccountId "A" and accountId "B" stops
     * sync and closes the switch, returning false; lastAccountId null with a matching stored hash
     * starts sync.
     */
    fun checkAndStartSync(module: String, accountId: String, requestSource: RequestSource): Boolean {
        // Same monitor as the @Synchronized methods, so the account check and the start cannot
        // interleave with stopSync or another start.
        synchronized(this@CloudSyncManager) {
            val lastAccountId = lastAccountId
            if (lastAccountId == null) {
                // Without appContext the stored id cannot be read, so the request is refused
                // without stopping anything.
                val context = appContext ?: return false
                if (isDifferentLastAccount(context, module, accountId)) {
                    stopSyncOnAccountChange(module)
                    return false
                }
            } else if (accountId != lastAccountId) {
                stopSyncOnAccountChange(module)
                return false
            }
            startSyncForAccount(module, accountId, requestSource)
            return true
        }
    }

    /**
     * Whether the server holds data of the module's zone: 1 yes, 0 no, -1 unknown.
     *
     * @return -1 if no sync manager is registered for the module.
     */
    fun hasServerData(module: String, zone: String, recordType: Int, timeout: Long): Int {
        val manager = getSyncManager(module)
        return manager?.hasServerData(module, zone, recordType, timeout) ?: -1
    }

    fun hasServerDataInZone(module: String, syncZone: Zone, timeout: Long): Int {
        // Delegates with the zone's name and record type, so the same -1 applies when the module
        // has no manager.
        return hasServerData(module, syncZone.name, syncZone.recordType, timeout)
    }

    fun requestLoginAccountId(callBack: AccountIdCallback) {
        // The result reaches the callback as the ssoid of a logged-in account, or null otherwise.
        Accounts.requestAccount(AccountCallbackAdapter(callBack), true)
    }

    /**
     * Synchronous counterpart of requestLoginAccountId: null when not logged in or when userInfo
     * is missing.
     */
    val loginAccountId: String?
        get() {
            val account = Accounts.getAccount()
            SyncLogger.logDebug(TAG, "getLoginAccountId account isLogin = " + account.isLogin)
            return if (account.isLogin) account.userInfo?.ssoid else null
        }

    @Synchronized
    fun initSync() {
        // The listener is added once per initialized cycle, but register is retried on every call
        // while the agent reports it is not registered.
        if (!initialized) {
            PushAgent.instance.addListener(pushListener)
            SyncLogger.logDebug(TAG, "initSync initSync")
            initialized = true
        }
        val agent = PushAgent.instance
        if (!agent.isRegistered()) {
            agent.register()
        }
    }

    @Synchronized
    fun stopPushSync() {
        // Guarded by initialized, so repeated stopSync calls unregister only once.
        if (initialized) {
            val agent = PushAgent.instance
            agent.removeListener(pushListener)
            agent.unregister()
            initialized = false
        }
    }

    /**
     * Stop sync and clear sync switch once account change when switch is open.
     *
     * @return true if close switch success, otherwise fail; always true when [skipCheck] is set.
     */
    @Synchronized
    fun stopSyncOnAccountChange(module: String, skipCheck: Boolean = false): Boolean {
        StatisticsUtils.trackSyncStep(appContext, "stopSync accountChange")
        var accountChange = true
        // Unlike a switch close, this resets the option switch.
        stopSync(module, false, false, true)
        if (!skipCheck) {
            // When checked, the result is that of closeSync, and false if the module has no
            // manager.
            accountChange = getSyncManager(module)?.closeSync() ?: false
        }
        return accountChange
    }

    /**
     * Start sync once user login.
     */
    @Synchronized
    fun onAccountLogin(module: String, accountId: String) {
        val isSwitchOpen = getSyncManager(module)?.isSyncSwitchOn() ?: false
        SyncLogger.logDebug(TAG, "accountLogin isSwitchOpen = $isSwitchOpen")
        if (isSwitchOpen) {
            // The result is ignored; if the account differs from the last one this stops sync and
            // closes the switch instead of starting it.
            checkAndStartSync(module, accountId, RequestSource.LOGIN)
        }
    }

    fun setAccountChangeChecker(checker: AccountChangeChecker?) {
        // Null lets every request through doSync.
        accountChangeChecker = checker
    }

    internal interface AccountIdCallback {
        /**
         * callback account ID after requesting account info.
         *
         * @accountId the account ID
         */
        fun onAccountIdResult(accountId: String?)
    }

    interface AccountChangeChecker {
        fun shouldStartSync(module: String, accountId: String, requestSource: RequestSource): Boolean
    }

    private class AccountCallbackAdapter(private val callBack: AccountIdCallback) : AccountListener {
        override fun onAccountResult(account: SignInAccount?) {
            // A null account and a logged-out account both map to null.
            callBack.onAccountIdResult(if (account?.isLogin == true) account.userInfo?.ssoid else null)
        }
    }

    /**
     * Stops push sync, clears the last sync time and account, then resets the module's sync manager.
     */
    @Synchronized
    internal fun stopSync(module: String, clearInMemoryData: Boolean, clearCloudKitData: Boolean, resetOptionSwitch: Boolean) {
        stopPushSync()
        // Zero makes the next app start count as due: with the clock at, say, 1,700,000,000,000
        // ms, the gap since 0 exceeds any configured interval of that size or less.
        saveLastSyncTime(module, 0)
        lastAccountId = null
        getSyncManager(module)?.stopSync(clearInMemoryData, clearCloudKitData, resetOptionSwitch)
    }

    private fun startSyncForAccount(module: String, accountId: String, requestSource: RequestSource) {
        // Recorded before starting so later requests compare against this account; initSync makes
        // sure the push listener is registered.
        lastAccountId = accountId
        initSync()
        if (RequestSource.START_APP == requestSource) {
            val needSync = isSyncDue(module)
            SyncLogger.logDebug(TAG, "initToStartSync not start needSync:$needSync")
            // On app start, sync only when the sync gap has passed or the manager asks for it
            if (!needSync && getSyncManager(module)?.hasDirtyData() != true) {
                return
            }
            StatisticsUtils.trackSyncStep(appContext, "startSync same account START_APP needSync:$needSync")
            val manager = getSyncManager(module)
            manager?.let { doSync(it, module, accountId, requestSource) }
        } else {
            StatisticsUtils.trackSyncStep(appContext, "startSync same account requestSource:$requestSource")
            val manager = getSyncManager(module)
            manager?.let { doSync(it, module, accountId, requestSource) }
        }
    }

    internal fun isDifferentLastAccount(context: Context, module: String, accountId: String): Boolean {
        // Compared with md5String of the account id, so the preference holds no raw id; a missing
        // or empty entry counts as a change.
        val lastUserId = AccountStore.getStringPref(context, "${module}_last_user_id")
        var accountChange = TextUtils.isEmpty(lastUserId)
        if (AccountStore.md5String(accountId) != lastUserId) {
            accountChange = true
        }
        SyncLogger.logDebug(TAG, "isDiffLastAccount accountChange:$accountChange")
        return accountChange
    }

    private fun doSync(manager: SyncManager, module: String, accountId: String, requestSource: RequestSource) {
        val isValid: Boolean
        val checker = accountChangeChecker
        // The checker may veto a start; the last sync time is saved only after manager.startSync
        // is called.
        isValid = checker == null || checker.shouldStartSync(module, accountId, requestSource)
        if (isValid) {
            manager.startSync(accountId, requestSource)
            saveLastSyncTime(module, System.currentTimeMillis())
        }
    }

    /**
     * Returns true once an account id is found, even when checkAndStartSync declined because the
     * account changed; false for a closed switch, no login or no ssoid.
     */
    internal fun startSync(module: String, requestSource: RequestSource): Boolean {
        SyncLogger.logDebug(TAG, "startSync module = $module;requestSource = $requestSource")
        val isSwitchOpen = getSyncManager(module)?.isSyncSwitchOn() ?: false
        SyncLogger.logDebug(TAG, "startSync isSwitchOpen = $isSwitchOpen")
        if (!isSwitchOpen) {
            return false
        }
        val account = Accounts.getSignInAccount()
        if (account?.isLogin != true) {
            return false
        }
        val accountId = if (account?.userInfo == null) {
            null
        } else {
            account.userInfo?.ssoid
        }
        if (accountId == null) {
            return false
        }
        if (!checkAndStartSync(module, accountId, requestSource)) {
            StatisticsUtils.trackSyncStep(appContext, "startSync account change")
        }
        return true
    }

    private fun saveLastAccount(context: Context, module: String, userId: String): Boolean {
        // This result decides in openSync whether sync starts after an account change.
        return AccountStore.putHashedValue(context, "${module}_last_user_id", userId)
    }

    private fun isSyncDue(module: String): Boolean {
        // Not due when the module has no interval, or when context or preferences are unavailable.
        val syncGap = syncIntervals[module] ?: return false
        val context = appContext ?: return false
        val pref = context.getSharedPreferences("sync_pref", Context.MODE_PRIVATE) ?: return false
        // A missing timestamp reads as -1, so the gap is about the current time and sync is due;
        // abs turns a stored time in the future into its distance from now.
        val lastSyncTimestamp = pref.getLong("${module}_last_sync_time", -1)
        val currentTime = System.currentTimeMillis()
        val timePast = abs(currentTime - lastSyncTimestamp);
        return timePast > syncGap;
    }

    private fun saveLastSyncTime(module: String, timestamp: Long) {
        val context = appContext ?: return
        val pref = context.getSharedPreferences("sync_pref", Context.MODE_PRIVATE) ?: return;
        // Written with apply, so the store is asynchronous; without appContext nothing is saved.
        pref.edit()?.putLong("${module}_last_sync_time", timestamp)?.apply();
    }

    companion object {
        private const val TAG = "CloudSyncManager"
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        /**
         * Both maps are read without the companion lock, so they are ConcurrentHashMaps: an
         * account listener reading a manager while it holds the account lock must not wait for
         * initSyncManagers, which holds the companion lock and waits for the account lock.
         */
        private val syncManagers = ConcurrentHashMap<String, SyncManager>()
        private val syncIntervals = ConcurrentHashMap<String, Long>()
        @JvmField
        val instance = CloudSyncManager()

        fun getSyncManager(module: String): SyncManager? {
            return syncManagers[module];
        }

        /**
         * Order: intervals and manager data first, then account setup and its state listener, then
         * the SyncManagers, then push. Calling it again replaces entries for the given modules and
         * adds another account state listener.
         */
        @Synchronized
        internal fun initSyncManagers(
            application: Application,
            syncConfig: SyncConfigBase,
            supportModules: HashMap<String, SyncData>,
            debug: Boolean = false
        ) {
            appContext = application
            // One AccountSyncAgent is shared by all modules.
            val agent = AccountSyncAgent()
            val moduleDataMap: HashMap<String, SyncManagerData> = HashMap()
            for (module in supportModules.keys) {
                val syncData = supportModules[module]
                // Null entries are skipped, so such a module gets neither an interval nor a
                // manager.
                if (syncData != null) {
                    syncIntervals[module] = syncData.syncGap
                    moduleDataMap[module] = SyncManagerData(syncData.syncAgent, agent, syncData.zones)
                }
            }
            Accounts.init(application, syncConfig.createAccountConfig(), debug)
            Accounts.addAccountStateListener(SyncAccountStateListener(application, supportModules.keys))

            val config = syncConfig.createSyncConfig()
            for (module in moduleDataMap.keys) {
                val data = moduleDataMap[module]
                if (data != null) {
                    syncManagers[module] = SyncManager(application, config, module, data)
                }
            }
            PushAgent.instance.init(application, syncConfig.pushAppKey, syncConfig.pushAppSecret)
        }

        fun setDebugMode(debug: Boolean) {
            // Switches logging for account, push and sync components together.
            AccountLog.setEnabled(debug)
            PushLog.setEnabled(debug)
            SyncLogger.setEnabled(debug)
            SyncManager.setDebugEnabled(debug)
            PushAgent.setDebug(debug)
        }
    }
}
