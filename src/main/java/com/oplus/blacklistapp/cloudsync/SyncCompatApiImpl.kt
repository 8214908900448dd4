/*
 * Implements SyncCompatApi for the blacklist module as a process-wide singleton on top of
 * CloudSyncManager. setup stores the application context, builds the account, push and cloud
 * config, lists the zones and wires the sync agent to its settings handler. init must follow
 * setup, since it registers listeners that need that context and may start a first sync. Every
 * public action and sync start passes through checkCanExecute, which requires the system user and
 * the network-enabled preference. Preference and content changes funnel into
 * dataChangeToStartSync, which debounces them on the main looper and then syncs on the IO
 * dispatcher.
 */
package com.oplus.blacklistapp.cloudsync

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import androidx.preference.PreferenceManager
import com.oplus.foundation.cloudsync.RequestSource
import com.oplus.foundation.cloudsync.SyncLogger
import com.oplus.framework.sync.CloudSyncManager
import com.oplus.framework.sync.StatisticsUtils
import com.oplus.framework.sync.SyncConfigBase
import com.oplus.framework.sync.SyncData
import customize.CustomizeSettingsUtil
import navigation.NavigationUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import cloudaccount.CloudSyncCallback
import syncapi.SyncCompatApi
import app.backup.Zone
import cloudprefs.CloudSyncPreferences
import sysprop.SystemPropertyReader

class SyncCompatApiImpl : SyncCompatApi {
    private var mContext: Context? = null
    private var mHandler: Handler? = null
    /**
     * This is filled on the first read of isSystemUser and reused for the life of the singleton.
     */
    private var mIsSystemUser: Boolean? = null

    private val mObserver = DataChangeObserver()
    
    override val isModuleEnabled: Boolean
        get() = CloudSyncManager.instance.isSwitchOpen("blacklist")

    override val accountId: String?
        get() = CloudSyncManager.instance.loginAccountId

    override fun init() {
        val debug = debug
        CloudSyncManager.setDebugMode(debug)
        StatisticsUtils.setLogEnabled(debug)
        registerObservers()
        SyncLogger.logInfo("SyncHandler", "initToStartSync")
        // START_APP is neither a data change nor an open or login, so SyncPreparer lets it through
        // and only starts DataChangeSyncService.
        if (checkCanExecute()) {
            startSync(RequestSource.START_APP)
        }
    }

    override fun sync(callback: CloudSyncCallback) {
        if (checkCanExecute()) {
            // The account id is handed to onLogin exactly as the manager reports it, which may be
            // null.
            CloudSyncManager.instance.requestLoginAccountId(object : CloudSyncManager.AccountIdCallback {
                override fun onAccountIdResult(accountId: String?) {
                    callback.onLogin(accountId)
                }
            })
        }
        // This runs on every call, whether or not checkCanExecute passed.
        callback.onRejectRefresh()
    }

    override fun closeSync(): Boolean {
        return if (checkCanExecute()) {
            CloudSyncManager.instance.stopSyncOnSwitchClose("blacklist")
        } else false
    }

    override val isSystemUser: Boolean
        get() {
            // The answer is computed once and never refreshed. A read before setup, or on API
            // level TIRAMISU or lower, stores false, and checkCanExecute then refuses every later
            // call.
            if (mIsSystemUser == null) {
                var isSystemUser = false
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU && mContext != null) {
                    val um = mContext!!.getSystemService(UserManager::class.java)
                    if (um != null) {
                        isSystemUser = um.isSystemUser
                    }
                }
                mIsSystemUser = isSystemUser
            }
            return mIsSystemUser!!
        }

    override fun isDifferentLastAccount(accountId: String): Boolean {
        val context = mContext
        // Without a context from setup there is nothing to compare against, so the answer is
        // false.
        return if (context != null) {
            CloudSyncManager.instance.isDifferentLastAccount(context, "blacklist", accountId)
        } else false
    }

    override fun setup(application: Application, skipWhiteBlackList: Boolean) {
        mContext = application

        val config: SyncConfigBase = object : SyncConfigBase() {
            override fun isSyncAllowed(): Boolean = checkCanExecute()
        }
        config.accountAppCode = ""
        config.accountHost = CloudSyncConfig.getHost()
        config.accountSecret = CloudSyncConfig.getAppId()
        config.pushAppKey = CloudSyncConfig.getClientId()
        config.pushAppSecret = CloudSyncConfig.getClientSecret()
        config.cloudAppKey = "YOUR_APP_KEY"
        config.cloudAppSecret = "YOUR_APP_SECRET"
        config.cloudAppId = CloudSyncConfig.getProductKey()
        config.cloudAppPkgId = CloudSyncConfig.getPublicKey()
        config.cloudHost = CloudSyncConfig.getDomain()
        config.cloudRegions = CloudSyncConfig.getRegions()
        config.testEnv = CloudSyncConfig.isTestEnvironment()

        // Zones are added in a fixed order: the settings zone, black_white_list unless
        // skipWhiteBlackList is set, kw_list, kw_wt_list only when
        // NavigationUtil.isKwWtSupported() is true, then sn_list and area_list.
        val syncDataMap: HashMap<String, SyncData> = HashMap()
        val zoneList: MutableList<Zone> = ArrayList()
        zoneList.add(SETTINGS_ZONE)
        if (!skipWhiteBlackList) {
            zoneList.add(Zone("black_white_list", 2))
        }
        zoneList.add(Zone("kw_list", 1))
        if (NavigationUtil.isKwWtSupported()) {
            zoneList.add(Zone("kw_wt_list", 1))
        }
        zoneList.add(Zone("sn_list", 1))
        zoneList.add(Zone("area_list", 1))
        // The handler and the agent reference each other: the agent receives the handler at
        // construction, and the handler receives the agent as its listener afterwards.
        val settingHandler = MmsSyncHandler(application)
        val agent = BlacklistSyncAgent(application, settingHandler)
        settingHandler.setListener(agent)
        // Sync runs on a four-hour interval, the same span SyncPreparer uses to throttle
        // data-change syncs.
        syncDataMap["blacklist"] = SyncData(agent, zoneList, 4L * AlarmManager.INTERVAL_HOUR)
        CloudSyncManager.initSyncManagers(application, config, syncDataMap)
        // From this point, SyncPreparer decides for each requested sync whether it actually
        // starts.
        CloudSyncManager.instance.setAccountChangeChecker(SyncPreparer(application))
    }

    override fun setAccountSyncEnabled(enabled: Boolean, accountId: String): Boolean {
        return if (checkCanExecute()) {
            CloudSyncManager.instance.openSync("blacklist", enabled, accountId)
        } else false
    }
    
    override fun syncBlocking(): Int {
        return if (checkCanExecute()) {
            // When the check fails the manager is not asked and the result is -1.
            CloudSyncManager.instance.hasServerDataInZone(
                "blacklist",
                SETTINGS_ZONE,
                6000L
            )
        } else -1
    }

    private fun checkCanExecute(): Boolean {
        // The system user is checked first, so a non-system user never reads preferences.
        if (!isSystemUser) return false
        if (mContext != null) {
            val sp = PreferenceManager.getDefaultSharedPreferences(
                mContext!!
            )
            val isNetEnable = CloudSyncPreferences.isNetEnabled(sp)
            SyncLogger.logInfo("SyncCompatApiImpl", "canExecuteSync isNetEnable = $isNetEnable")
            return isNetEnable
        }
        return false
    }

    private val debug: Boolean
        get() {
            return try {
                // Any failure reading the setting or the property is logged and counts as debug
                // off.
                val logSwitch = CustomizeSettingsUtil.getInt(mContext, 0, "blacklist.log.switch", 0)
                logSwitch == 1 || SystemPropertyReader.getBoolean("persist.sys.assert.panic", false)
            } catch (t: Throwable) {
                SyncLogger.logError("SyncCompatApiImpl", "getDebug error:$t")
                false
            }
        }
    
    private fun registerObservers() {
        // mContext!! requires setup to have run before init.
        PreferenceManager.getDefaultSharedPreferences(mContext!!)
            .registerOnSharedPreferenceChangeListener(preferenceListener)
        if (mContext != null) {
            val resolver = mContext!!.contentResolver
            if (resolver != null) {
                // Each MmsSyncHandler flag key gets its own registration on its zone URI. All
                // registrations share mObserver, so any change ends in the same debounce.
                for (key in MmsSyncHandler.flagKeys) {
                    val uri = CustomizeSettingsUtil.getZoneUri(1, key)
                    if (uri != null) {
                        resolver.registerContentObserver(uri, true, mObserver)
                    }
                }
                val uri = CustomizeSettingsUtil.getSettingUri(0, "national_anti_fraud_service_enabled", 1)
                if (uri != null) {
                    resolver.registerContentObserver(uri, true, mObserver)
                }
            }
        }
    }
    
    /**
     * SharedPreferences holds change listeners weakly, so this one is kept in a field of the
     * singleton to stay registered.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _: SharedPreferences?, key: String? ->
            onPreferenceChanged(
                key
            )
        }

    // Debounces data changes: only the last change within 2 seconds starts a sync
    override fun dataChangeToStartSync() {
        if (mHandler == null) {
            // The handler is created on the main looper, so pending debounce work lives on one
            // thread whichever thread reported the change.
            mHandler = Handler(Looper.getMainLooper())
        }
        mHandler?.let { handler ->
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ 
                launchDataChangeSync()
            }, 2000L)
        }
    }

    private fun launchDataChangeSync() {
        // The delayed task runs on the main looper, so the check and the sync start move to the IO
        // dispatcher.
        GlobalScope.launch(Dispatchers.IO) {
            SyncLogger.logInfo("SyncHandler", "dataChangeToStartSync")
            if (checkCanExecute()) {
                startSync(RequestSource.DATA_CHANGE)
            }
        }
    }

    private fun onPreferenceChanged(key: String?) {
        // Only keys listed in MmsSyncHandler.rangeKeys start a sync.
        if (MmsSyncHandler.rangeKeys.contains(key)) {
            dataChangeToStartSync()
            SyncLogger.logInfo("SyncCompatApiImpl", "dataChangeToStartSync SharedPreference key:$key")
        }
    }

    private fun startSync(source: RequestSource) {
        // Checked again here, so every path passes the same gate and its outcome is logged.
        val canExecuteSync = checkCanExecute()
        SyncLogger.logInfo("SyncCompatApiImpl", "startSync canExecuteSync = $canExecuteSync")
        if (canExecuteSync) {
            CloudSyncManager.instance.startSync("blacklist", source)
        }
    }
    
    /**
     * With a null Handler, onChange may arrive on any thread; dataChangeToStartSync moves the work
     * onto the main looper.
     */
    private inner class DataChangeObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            SyncLogger.logInfo("SyncCompatApiImpl", "dataChangeToStartSync ContentObserver uri:$uri")
            dataChangeToStartSync()
        }
    }


    companion object {
        /**
         * This single instance is created with the class; getInstance and the functions in
         * SyncCompatApiProvider all return it.
         */
        private val sInstance = SyncCompatApiImpl()
        /**
         * The same zone object is used by setup's zone list and by syncBlocking.
         */
        private val SETTINGS_ZONE = Zone("blacklist_settings", 1)

        fun getInstance(): SyncCompatApiImpl {
            return sInstance
        }
    }
}
