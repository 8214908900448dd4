// Stand-in for the cloud sync SDK's manager and the cloud behind it: an in-memory cloud that keeps
// the records of each account, module and zone with the versions it gives them, and this device's
// state: a recovery cursor per zone, the sync switch and the push token. The account is the one
// the app's AccountInfoFetcher reports. reset() and records() are for tests.
package com.heytap.cloudkit.libsync.ext

import com.heytap.cloudkit.libcommon.config.CloudConfig
import com.heytap.cloudkit.libcommon.netrequest.error.CloudBizError
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncState
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncSwitchResult
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchState
import com.heytap.cloudkit.libsync.metadata.helper.CloudBackupRequestSource
import com.heytap.cloudkit.libsync.metadata.helper.CloudRecoveryRequestSource
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataCount
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.push.CloudPushMessage
import com.heytap.cloudkit.libsync.service.CloudDataType
import config.CloudConfigHolder
import org.json.JSONObject
import syncaccount.AccountInfoFetcher

class CloudSyncManager private constructor() {
    private class Entry(val type: String?, val fields: String?, val dataType: Int, val version: Long, val operator: String?) {
        val deleted get() = operator?.startsWith("delete") == true
    }

    private val cloud = HashMap<String, LinkedHashMap<String, Entry>>()
    private var lastVersion = 0L
    private val cursors = HashMap<String, Long>()
    private val pageEnds = HashMap<String, Long>()
    private var switchState = SwitchState.CLOSE.state
    private var fetcher: AccountInfoFetcher? = null

    var pushToken: String? = null
        private set

    @Volatile
    var isServiceAvailable = false
        private set

    @Synchronized
    fun init(config: CloudConfig, fetcher: AccountInfoFetcher) {
        this.fetcher = fetcher
        CloudConfigHolder.setConfig(config)
    }

    fun startCloudSyncService(): Boolean {
        isServiceAvailable = true
        return true
    }

    fun stopCloudSyncService() {
        isServiceAvailable = false
    }

    // Requests are answered at once, so there is never one to stop.
    fun stopBackupMetaDataByModule(module: String) {}

    fun stopRecoveryMetaDataByModule(module: String) {}

    fun stopTransferFilesByModule(module: String, type: Int) {}

    @Synchronized
    fun setSyncSwitch(state: SwitchState): CloudKitError {
        switchState = state.state
        return CloudKitError.NO_ERROR
    }

    val syncSwitchCompat: GetSyncSwitchResult
        @Synchronized get() = GetSyncSwitchResult(CloudKitError.NO_ERROR, switchState)

    /** This device holds no state beyond its cursors and switch. */
    fun setSyncState(state: CloudSyncState) {}

    @Synchronized
    fun clearUserDataOnLogout() {
        cursors.clear()
    }

    @Synchronized
    fun clearSysVersion(module: String, zone: String) {
        cursors.remove("$module/$zone")
    }

    @Synchronized
    fun registerPush(token: String) {
        pushToken = token
    }

    private fun account(): String? {
        var id: String? = null
        fetcher?.fetchAccountInfo { if (it.isLoggedIn) id = it.ssoid }
        return id
    }

    private fun store(account: String, module: String, zone: String) =
        cloud.getOrPut("$account/$module/$zone") { LinkedHashMap() }

    // The account is asked, and callbacks answered, outside this lock: both reach the app's own
    // locks (the account manager's), which the app may hold while it calls in here.
    fun getMetaDataServerCount(module: String, zone: String, type: Int): CloudMetaDataCount {
        val account = account() ?: return CloudMetaDataCount(NOT_SIGNED_IN, 0)
        return synchronized(this) {
            CloudMetaDataCount(CloudKitError.NO_ERROR, store(account, module, zone).values.count { !it.deleted }.toLong())
        }
    }

    fun startBackupMetaData(
        module: String, zone: String, source: CloudBackupRequestSource, type: Int,
        records: ArrayList<CloudMetaDataRecord?>, callback: ICloudBackupMetaData
    ) {
        val account = account() ?: return callback.onError(CloudDataType.PRIVATE, NOT_SIGNED_IN)
        val done = synchronized(this) {
            val store = store(account, module, zone)
            records.filterNotNull().map {
                val version = ++lastVersion
                store[it.sysRecordId] = Entry(it.sysRecordType, it.fields, it.sysDataType, version, it.operatorType)
                CloudBackupResponseRecord(it.sysRecordId, version)
            }
        }
        callback.onSuccess(CloudDataType.PRIVATE, done, emptyList())
    }

    /** One page of the records changed since this device's cursor; completeRecoveryMetaData moves the cursor past it. */
    fun startRecoveryMetaData(module: String, zone: String, source: CloudRecoveryRequestSource, type: Int, callback: ICloudRecoveryMetaData) {
        val account = account() ?: return callback.onError(CloudDataType.PRIVATE, NOT_SIGNED_IN)
        val key = "$module/$zone"
        val (newer, page) = synchronized(this) {
            val cursor = cursors[key] ?: 0L
            val newer = store(account, module, zone).entries.filter { it.value.version > cursor }.sortedBy { it.value.version }
            val page = newer.take(PAGE_SIZE)
            pageEnds[key] = page.lastOrNull()?.value?.version ?: cursor
            newer to page.map { (id, entry) -> entry.toRecord(id) }
        }
        callback.onSuccess(CloudDataType.PRIVATE, page, newer.size > page.size, newer.size.toLong(), (newer.size - page.size).toLong())
    }

    @Synchronized
    fun completeRecoveryMetaData(module: String, zone: String, success: Boolean, dataType: CloudDataType, count: Long) {
        val key = "$module/$zone"
        if (success) pageEnds[key]?.let { cursors[key] = it }
    }

    private fun Entry.toRecord(id: String) = CloudMetaDataRecord().also {
        it.sysRecordId = id
        it.sysRecordType = type
        it.fields = fields
        it.sysVersion = version
        it.sysDataType = dataType
        it.operatorType = operator
    }

    /** The live records of [account] in a zone. */
    @Synchronized
    fun records(account: String, module: String, zone: String): List<CloudMetaDataRecord> =
        store(account, module, zone).filterValues { !it.deleted }.map { (id, entry) -> entry.toRecord(id) }

    /** The cloud and this device as new. */
    @Synchronized
    fun reset() {
        cloud.clear()
        cursors.clear()
        pageEnds.clear()
        lastVersion = 0L
        switchState = SwitchState.CLOSE.state
        pushToken = null
        isServiceAvailable = false
    }

    companion object {
        private const val PAGE_SIZE = 20
        private val NOT_SIGNED_IN = CloudKitError(CloudBizError.NO_LOGIN, 401, "not signed in", 0)
        private val INSTANCE = CloudSyncManager()

        @JvmStatic
        fun getInstance() = INSTANCE

        /** A message such as {"handleType":"SYNC","module":"blacklist"}; null when it asks for nothing known. */
        @JvmStatic
        fun parsePushMessage(content: String): CloudPushMessage? = runCatching {
            val json = JSONObject(content)
            if (json.optString("handleType") == CloudPushMessage.HandleType.SYNC.name) {
                CloudPushMessage(CloudPushMessage.HandleType.SYNC, json.optString("module").ifEmpty { null })
            } else null
        }.getOrNull()
    }
}
