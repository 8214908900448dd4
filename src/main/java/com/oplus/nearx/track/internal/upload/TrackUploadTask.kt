package com.oplus.nearx.track.internal.upload

import android.os.SystemClock
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.balance.TrackBalanceManager
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigState
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.upload.request.TrackUploadRequest
import com.oplus.nearx.track.internal.utils.EncryptHelper
import com.oplus.nearx.track.internal.utils.EventConverter
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import trackdao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEvent
import json.JsonData
import org.json.JSONArray
import org.json.JSONObject
import http.HttpResponse

/**
 * Uploads stored events for one appId, dataType and uploadType in pages of PER_NUM rows. It sends
 * to the host from remote config and falls back to the backup domain when that host is blank or
 * the request fails.
 */
internal class TrackUploadTask constructor(
    internal val appId: Long,
    internal val uploadType: Int,
    internal val dataType: Int,
    eventNetType: EventNetType,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigState
) {

    /**
     * MAX_RETRY_COUNT caps consecutive failed pages in uploadLoop, and PER_NUM is the page size; a
     * successful page shorter than PER_NUM ends the loop.
     */
    companion object {
        private const val TAG = "UploadTask"
        private const val TRACK_TAG = "TrackUpload"
        private const val MAX_RETRY_COUNT = 3
        private const val PER_NUM = 100
    }

    /**
     * This entity class is passed to every DAO query, so the task only reads rows of the class
     * picked from the net level and uploadType. upload() also compares it with TrackEventAllNet to
     * decide whether to log the total time.
     */
    private val dataClass = EventConverter.getEventClass(eventNetType.level, uploadType)
    /**
     * Taken from the TrackApi instance for the same appId when the task is built. postMessage
     * feeds it event times after a successful upload.
     */
    private val balanceManager: TrackBalanceManager = TrackApi.getInstance(appId).getTrackBalanceManager()
    val trackUploadRequest by lazy { TrackUploadRequest(appId) }

    /**
     * This is the lower bound of _id for the next query. It starts at 0 for each task object and
     * is kept across uploadLoop calls. It only moves forward after a successful send, so a failed
     * page is queried and sent again.
     */
    private var dataIndex = 0L
    /**
     * Counts consecutive failed sends. It is reset at the start of uploadLoop and after each
     * success, so three failures in a row are needed to stop the loop.
     */
    private var uploadTryCount = 0

    /**
     * upload() sets this before uploadLoop runs, and sendUploadRequest reads it. A blank value
     * makes every send go straight to the backup domain.
     */
    private var uploadHost: String = ""


    /**
     * The cache is initialised only when none exists yet, so calling this again on each upload()
     * does not re-create it.
     */
    fun initCache() {
        if (AppContextHolder.cacheContext().getCache() == null) {
            AppContextHolder.cacheContext().init()
        }
    }

    /**
     * When both head and body are present, a non-empty $event_access is always removed from body
     * and copied into head only if head lacks one. For example, body {"$event_access":"x"} with no
     * key in head ends with head holding "x". If head already holds "y", it keeps "y" and body's
     * "x" is dropped. Without head or body, the JSON is returned as parsed; invalid JSON is logged
     * and gives null.
     */
    fun parseTrackJson(trackData: String, postOperateTime: Long): JSONObject? {

        try {
            var dataJson = JSONObject(trackData)

            val head = dataJson.optJSONObject("head")
            val body = dataJson.optJSONObject("body")
            if (head != null && body != null) {
                //add event_access
                var eventAccess = body.optString("\$event_access")
                if (eventAccess != null && eventAccess.isNotEmpty()) {
                    body.remove("\$event_access")
                }

                if (!head.has("\$event_access") && eventAccess.isNotEmpty()) {
                    head.put("\$event_access", eventAccess)
                }
                // optLong gives 0 when head_switch is missing or not numeric, and that value goes
                // to addCommonFields with the send time.
                val headSwitch = body.optLong("head_switch")
                TrackParseUtil.addCommonFields(head, postOperateTime, headSwitch)
            }
            Logger.d(
                LogHelper.getTag(), TRACK_TAG, "appId=[$appId], dataType=[${dataClass.simpleName}]" + " dataJson=" + EventConverter.copyWithoutClientId(
                    dataJson
                )
            )
            return dataJson
        } catch (throwable: Throwable) {

            Logger.e(
                LogHelper.getTag(),
                TAG,
                LogHelper.convertNonNull(
                    throwable
                ),
            )
        }
        // A null here makes buildPackData leave the event out of the packed array.
        return null
    }


    /**
     * Each row is decrypted and then parsed. A row whose decryption is empty or whose JSON fails
     * is skipped, so the array can hold fewer entries than listData.
     */
    fun buildPackData(postOperateTime: Long, listData: List<TrackEvent>): JSONArray {

        var packArray = JSONArray()
        listData.forEach {

            var decryptData: String? = decryptItem(it)

            if (decryptData.isNullOrEmpty()) {
                return@forEach
            }

            try {
                val eventDataJson = parseTrackJson(decryptData, postOperateTime)
                eventDataJson?.let { packArray.put(eventDataJson) }
            } catch (e: Exception) {
                Logger.e(LogHelper.getTag(), TAG, LogHelper.convertNonNull(e))
            }

        }
        return packArray
    }

    /**
     * Decodes with the AES key of this appId's TrackApi instance and the row's own encryptType.
     * The elapsed time is logged, and an empty or null result is logged but still returned for the
     * caller to skip.
     */
    fun decryptItem(it: TrackEvent): String? {
        val startTime = SystemClock.elapsedRealtime()
        val body = EncryptHelper.aesDecode(
            it.data,
            TrackApi.getInstance(appId).getAesKey(),
            it.encryptType
        )
        val endTime = SystemClock.elapsedRealtime()
        Logger.d(
            LogHelper.getTag(),
            TRACK_TAG,
            "appId=[$appId], dataType=[${dataClass.simpleName}]" + " event data do AES Decode spends time=${endTime - startTime}"
        )

        if (body.isNullOrEmpty()) {
            Logger.d(LogHelper.getTag(), TRACK_TAG, "appId=[$appId], dataType=[${dataClass.simpleName}] decryptData is null}")
        }
        return body
    }

    /**
     * A BIZ dataType gets the biz backup domain. Any other value gets the tech backup domain.
     */
    fun getBackupUploadHost(): String {
        return if (dataType == DataType.BIZ.value) {
            RemoteGlobalConfigManager.getInstance().getBizBackupDomain()
        } else {
            RemoteGlobalConfigManager.getInstance().getTechBackupDomain()
        }
    }

    /**
     * Returns up to PER_NUM rows of this dataType and dataClass, starting from dataIndex.
     */
    fun queryTrackEvents(): List<TrackEvent>? {
        return trackEventDao.searchTrackEvent(dataIndex, PER_NUM, dataType, dataClass)
    }

    /**
     * Pages through the table until a query comes back empty, a page is short, or MAX_RETRY_COUNT
     * sends fail in a row. With 250 stored rows, pages of 100, 100 and 50 are sent and the short
     * third page stops the loop. With exactly 200, a third empty query stops it.
     */
    fun uploadLoop() {
        var uploadNext = true
        uploadTryCount = 0
        do {
            val trackEvents = queryTrackEvents()
            if (trackEvents.isNullOrEmpty()) { //没有获取到数据
                Logger.d(LogHelper.getTag(), TAG, "埋点数据库为空")
                uploadNext = false
            } else {
                val uploaded = sendUploadRequest(trackEvents)
                when (uploaded) {
                    true -> {
                        uploadTryCount = 0 //上传成功后把重试次数置为0
                        // Setting this first means the next query starts after this page even if
                        // the removal below deletes nothing.
                        dataIndex = trackEvents.last()._id + 1
                        // The balance manager is only told when at least one row was actually
                        // deleted and the data is not TECH.
                        var remove = preRemoveTrackEvents(trackEvents)
                        if (remove && dataType!=DataType.TECH.value) {
                            postMessage(trackEvents, uploadType)
                        }

                        if (trackEvents.size < PER_NUM) {
                            uploadNext = false
                            Logger.d(
                                LogHelper.getTag(),
                                TRACK_TAG,
                                "appId[$appId] upload success, but size less than $PER_NUM, upload end!"
                            )
                        }
                    }
                    else -> {
                        uploadTryCount++
                        Logger.d(
                            LogHelper.getTag(),
                            TRACK_TAG,
                            "appId[$appId] dataIndex[$dataIndex] uploadTryCount[$uploadTryCount] upload fail, and go on to upload"
                        )
                    }

                }
            }
        } while (uploadNext && uploadTryCount < MAX_RETRY_COUNT)
    }

    /**
     * The primary host is taken from remote config by dataType: BIZ uses the biz host, and any
     * other value uses the tech host.
     */
    fun upload() {
        val timeStart = SystemClock.elapsedRealtime()
        uploadHost = when (dataType) {
            DataType.BIZ.value -> {  //接业务数据配置上传域名
                remoteConfigManager.getBizUploadHost()
            }
            else -> {
                //接入技术数据上传域名
                remoteConfigManager.getTechUploadHost()
            }
        }

        // A blank primary host with a usable backup still proceeds; sendUploadRequest then goes
        // straight to the backup. With both blank, remote config checks for updates and nothing
        // is sent.
        if (uploadHost.isBlank()) {
            if (getBackupUploadHost().isBlank()) {
                Logger.e(LogHelper.getTag(), TRACK_TAG, "appId[$appId] dataType[$dataType] uploadHost is null or blank")
                remoteConfigManager.checkUpdate()
                return
            }
        }

        Logger.d(LogHelper.getTag(), TRACK_TAG, "appId[$appId] dataType[$dataType] uploadHost=$uploadHost")
        initCache()
        uploadLoop()
        // The total time is logged only for the TrackEventAllNet class.
        if (dataClass == TrackEventAllNet::class.java) {
            Logger.d(LogHelper.getTag(), TAG, "埋点上报耗时:${SystemClock.elapsedRealtime() - timeStart} ms")

        }
    }


    /**
     * Collects each event's eventTime in list order and passes it with the given uploadType.
     */
    fun postMessage(trackEvents: List<TrackEvent>, uploadType: Int) {
        // Event times reach the balance manager only when the remote config's balance switch is
        // on.
        if (remoteConfigManager.getBalanceSwitch()) {
            val balanceEvent = BalanceEvent.obtain()
            balanceEvent.uploadType = uploadType
            val timestamps = ArrayList<Long>()
            trackEvents.forEach {
                timestamps.add(it.eventTime)
            }
            balanceEvent.realtimeTimestamps = timestamps
            balanceManager.process(balanceEvent)
        }
    }


    /**
     * Returns true only when the DAO reports more than zero rows removed.
     */
    fun preRemoveTrackEvents(eventList: List<TrackEvent>): Boolean {
        val removeSuccess = trackEventDao.removeTrackEventList(eventList) > 0
        Logger.d(LogHelper.getTag(), TRACK_TAG, "appId[$appId] removeTrackEventList removeSuccess=$removeSuccess")
        return removeSuccess
    }

    /**
     * A blank host sends only to the backup. Otherwise the primary is tried first, and after a
     * failed response the backup is tried if it is not blank. The result is true only if the last
     * response was an HTTP success and its body parses with code 200. For example, if the primary
     * fails and the backup answers {"code":500}, the result is false.
     */
    fun sendUploadRequest(list: List<TrackEvent>): Boolean {
        var result = false
        var finalUploadHost = ""
        var eventTimeS: Long = 0
        // The packing time is whatever the NTP callback has written by the next line, otherwise 0.
        NtpHelper.getTime { ntpTS, _ -> eventTimeS = ntpTS }
        val trackData = buildPackData(eventTimeS, list)
        // finalUploadHost follows whichever host actually received the last request, so the log
        // below names it.
        finalUploadHost = uploadHost
        var response: HttpResponse
        if (uploadHost.isBlank()) {
            //优先走域名，没换域名使用备份域名上报
            if (dataType == DataType.BIZ.value) (
                    Logger.d(
                        LogHelper.getTag(),
                        TRACK_TAG,
                        "appId=[$appId] bizGlobalDomain is not configured, use bizBackupDomain uploadHost=${getBackupUploadHost()}"
                    )) else Logger.d(
                LogHelper.getTag(),
                TRACK_TAG,
                "appId=[$appId] techGlobalDomain is not configured, use techBackupDomain uploadHost=${getBackupUploadHost()}"
            )

            finalUploadHost = getBackupUploadHost()
            response = trackUploadRequest.sendRequest(finalUploadHost, trackData.toString())
        } else {
            //domain
            response = trackUploadRequest.sendRequest(finalUploadHost, trackData.toString())
            if (response.isSuccess) {
                //success ignore
            } else {
                if (dataType == DataType.BIZ.value) {
                    Logger.d(
                        LogHelper.getTag(),
                        TRACK_TAG,
                        "appId=[$appId] bizGlobalDomain uploadHost=$uploadHost request error ${response.getMessage()}, use bizBackupDomain uploadHost=${getBackupUploadHost()}"
                    )
                } else {
                    Logger.d(
                        LogHelper.getTag(),
                        TRACK_TAG,
                        "appId=[$appId] techGlobalDomain uploadHost=$uploadHost request error =${response.getMessage()}, use techBackupDomain uploadHost=${getBackupUploadHost()}"
                    )
                }
                //没换域名的情况 对功能域名的上报 走备份域名上报
                if (!getBackupUploadHost().isBlank()) {
                    finalUploadHost = getBackupUploadHost()
                    //备份域名上报
                    response = trackUploadRequest.sendRequest(finalUploadHost, trackData.toString())
                }
            }
        }
        // The response body is decoded as UTF-8 whether or not the request succeeded, so it is
        // also decoded for the log of a failed send.
        val responseStr = String(response.body, Charsets.UTF_8)

        try {
            // A body that cannot be parsed, or that lacks code, throws and is logged here, which
            // leaves the result false.
            if (response.isSuccess  && JsonData.parse(responseStr).getInt("code") == 200) {
                result = true
            }
        } catch (e: Exception) {
            Logger.e(LogHelper.getTag(), TAG, LogHelper.convertNonNull(e))
        }

        Logger.i(
            LogHelper.getTag(),
            TRACK_TAG,
            "appId=[$appId], dataType=[${dataClass.simpleName}], size=[${list.size}], result=[code:${response.code}, msg:\"${response.getMessage()}\"]" + " uploadHost=[$finalUploadHost]"
        )
        return result
    }
}
