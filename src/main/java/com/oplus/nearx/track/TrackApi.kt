package com.oplus.nearx.track

import android.util.Base64
import com.oplus.nearx.track.internal.balance.TrackBalanceManager
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.record.TrackRecordManager
import com.oplus.nearx.track.internal.remoteconfig.RemoteAppConfigManager
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigState
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.TrackDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.sp.MultiProcessSharedPreferences
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import org.json.JSONObject
import java.security.SecureRandom
import java.util.concurrent.Executors

/**
 * The event-tracking SDK of one app id: events pass the remote rules, are stored encrypted, go up
 * by count, timer or flush, and are counted for balance. Made once per app id by [getInstance].
 */
class TrackApi(val appId: Long) {
    var customClientId: String? = null
    var imei: String? = null
    var userId: String? = null

    private val remoteConfigState: RemoteConfigState = RemoteAppConfigManager(appId)
    internal val dbManager = TrackDbManager(appId)
    private val balanceManager = TrackBalanceManager(appId, dbManager.balanceDao, remoteConfigState)
    private val recordManager = TrackRecordManager(appId, dbManager.trackDao, remoteConfigState)
    private val uploadManager = TrackUploadManager(appId, dbManager.trackDao, remoteConfigState)
    private val appConfig = AppConfig(appId = appId)

    /** The AES key of the stored events, made once per app id. */
    private val key: String by lazy {
        val prefs = MultiProcessSharedPreferences(AppContextHolder.getContext(), "track_$appId")
        prefs.getString("aes_key", null) ?: Base64.encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
            .also { prefs.edit().putString("aes_key", it).apply() }
    }

    /** What the event head tells of the config: the cloud-config product versions, "product:version,...". */
    val config get() = Config(remoteConfigState.getProductVersions().joinToString(",") { "${it.first}:${it.second}" })

    class Config(val productVersion: String)

    init {
        RemoteGlobalConfigManager.init(appId)
        remoteConfigState.init(RemoteGlobalConfigManager.isTestDevice)
        uploadManager.start()
        Executors.newSingleThreadExecutor().apply { execute { dbManager.balanceDao.cleanOverdueBalance() } }.shutdown()
    }

    /** Records an event; once stored, it goes up as its upload type says. */
    fun track(eventGroup: String, eventId: String, properties: JSONObject) {
        recordManager.track(eventGroup, eventId, properties) { bean, count, _, isWrittenToDb ->
            if (bean != null && isWrittenToDb) uploadManager.flushChecked(count, bean.upload_type, bean.data_type)
        }
    }

    /** Uploads every stored event now, when remote config allows it. */
    fun flush() {
        if (remoteConfigState.getEnableFlush()) uploadManager.flushAll()
    }

    internal fun getRemoteConfigManager() = remoteConfigState

    internal fun getTrackBalanceManager() = balanceManager

    fun getAesKey() = key

    /** Calls back at once with the app's head values. */
    fun fetchConfig(callback: (AppConfig) -> Unit) = callback(appConfig)

    companion object {
        @JvmStatic
        fun getInstance(appId: Long) = ContextManager.getTrackApi(appId)
    }
}
