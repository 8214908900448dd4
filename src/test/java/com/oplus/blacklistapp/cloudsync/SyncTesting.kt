/*
 * Helpers for the cloud-sync tests, all working through the CloudSyncManager instance. signIn sets
 * the account id in Settings.Global. uploadFromOtherDevice writes a setting record straight into
 * the blacklist_settings zone, and settings reads that zone back. awaitPass blocks through one
 * sync pass.
 */
package com.oplus.blacklistapp.cloudsync

import android.os.Looper
import android.provider.Settings
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import com.heytap.cloudkit.libsync.ext.ICloudBackupMetaData
import com.heytap.cloudkit.libsync.metadata.helper.CloudBackupRequestSource
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType
import com.heytap.usercenter.accountsdk.AccountAgent
import com.oplus.blacklistapp.Screens
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test helpers: the stand-in cloud and account, and waiting for a sync pass. */
object SyncTesting {
    /**
     * A getter, so every use fetches CloudSyncManager.getInstance() afresh.
     */
    val cloud: CloudSyncManager get() = CloudSyncManager.getInstance()

    /** The account app's signed-in account. */
    fun signIn(id: String?) {
        // A null id writes null, which the signed-out screen test uses.
        Settings.Global.putString(RuntimeEnvironment.getApplication().contentResolver, AccountAgent.SETTING_SSOID, id)
    }

    /** Waits for a sync pass to start and end (its start is 200 ms after the request). */
    fun awaitPass() {
        // The first wait sees the pass requested; the 200 ms idle moves the main looper past its
        // delayed start; the last wait holds until the pass has finished.
        Screens.waitFor { cloud.isServiceAvailable }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        Screens.waitFor { !cloud.isServiceAvailable }
    }

    /** The settings zone of [account] in the cloud: key to value. */
    fun settings(account: String = "u1") = cloud.records(account, "blacklist", "blacklist_settings")
        .associate { it.sysRecordId to JSONObject(it.fields).getString("settingValue") }

    /** Another device of the signed-in account uploads a setting. */
    fun uploadFromOtherDevice(key: String, value: String) {
        // The record takes the shape of the settings zone: the key is both the record id and
        // settingKey, the value is stored as a string, and operatorType is replace. The empty
        // callback ignores the outcome.
        val record = CloudMetaDataRecord().apply {
            sysRecordId = key
            sysRecordType = "blacklist_setting"
            operatorType = "replace"
            fields = JSONObject().put("settingKey", key).put("settingValue", value).toString()
            sysDataType = 1
        }
        cloud.startBackupMetaData("blacklist", "blacklist_settings", CloudBackupRequestSource.MANUAL, 1, arrayListOf(record),
            object : ICloudBackupMetaData {
                override fun onError(dataType: CloudDataType?, error: CloudKitError?) {}
                override fun onSuccess(dataType: CloudDataType?, successData: List<CloudBackupResponseRecord>?, errorData: List<CloudBackupResponseError>?) {}
            })
    }
}
