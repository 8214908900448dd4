/*
 * Records one tracked event per track call for a single appId. track picks the realtime or normal
 * single-thread executor from the event rules, on the calling thread. On that executor it builds a
 * TrackBean with an NTP-derived time and runs it through the blacklist and then the rule
 * whitelist. It then encrypts the resulting JSON, inserts it into the table that matches its
 * upload and network type, may report it to the balance manager, and reports the outcome through
 * the callback. Within each executor, events are handled in submission order; the two executors
 * run independently of each other.
 */
package com.oplus.nearx.track.internal.record

import android.os.SystemClock
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigState
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.EncryptHelper
import com.oplus.nearx.track.internal.utils.EventConverter
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import trackdao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEvent
import org.json.JSONObject
import java.util.concurrent.Executors

internal class TrackRecordManager(
    private val appId: Long, private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigState
) {

    /**
     * Two separate single-thread executors keep realtime events from waiting behind a queue of
     * normal ones, while each queue stays strictly ordered.
     */
    private val normalExecutor = Executors.newSingleThreadExecutor()
    private val realtimeExecutor = Executors.newSingleThreadExecutor()


    /**
     * Wraps the bean in a one-element list for the shared filter. The result is the same instance,
     * possibly with blacklisted keys removed from event_info, or null when the blacklist drops it.
     */
    fun filterBlackList(bean: TrackBean): TrackBean? {
        val filteredBeans = EventBlackListFilter.filterBlackList(mutableListOf(bean), appId)
        if (filteredBeans.isNotEmpty()) {
            return filteredBeans[0]
        }

        LogHelper.getLogger().info(
            "TrackRecord",
            "appId=[$appId], result=[success:false, msg:\"event is filtered by the blacklist\"], data=[$bean]"
        )
        return null
    }

    private fun buildTrackEvent(bean: TrackBean): TrackEvent? {
        // Compares levels rather than enum identity; for hash and plain uploads, any level other
        // than all-net selects the Wi-Fi table.
        val isNetAllNet = bean.event_net_type.level == EventNetType.NET_TYPE_ALL_NET.level
        val uploadType = bean.upload_type
        val dataType = bean.data_type

        // now first times JSON building and encryption, then is reused to carry the bean's
        // event_time into the stored row.
        var now = SystemClock.elapsedRealtime()

        val dataJson = TrackParseUtil.buildTrackEventJson(bean, appId)

        LogHelper.getLogger().debug(
            "TrackRecord",
            "appId=[$appId] uploadType[$uploadType], track event unencrypted data=[${EventConverter.copyWithoutClientId(dataJson)}]"
        )
        val encryptData =
            EncryptHelper.encrypt(
                dataJson.toString(),
                ContextManager.getTrackApi(appId).getAesKey()
            )

        LogHelper.getLogger().debug(
            "TrackRecord",
            "appId=[$appId] uploadType[$uploadType], build Track Event Json and AES Encrypt spends time=${SystemClock.elapsedRealtime() - now} ]"
        )

        // Without encrypted data nothing is built, so saveEvent inserts nothing and makes no
        // callback.
        if (encryptData == null) {
            LogHelper.getLogger().debug("TrackRecord", "appId=[$appId] uploadType[$uploadType], encryptData is null")
            return null
        } else {
            now = bean.event_time
            // REALTIME goes to the realtime table whatever the network type; HASH picks between
            // the two hash tables, and every other upload type picks between the plain all-net and
            // Wi-Fi tables.
            return when {
                uploadType == UploadType.REALTIME.value -> TrackEventRealTime(
                    _id = 0,
                    data = encryptData,
                    eventTime = now,
                    encryptType = 1,
                    dataType = dataType
                )
                uploadType == UploadType.HASH.value -> if (isNetAllNet)
                    TrackEventHashAllNet(_id = 0, data = encryptData, eventTime = now, encryptType = 1, dataType = dataType)
                else
                    TrackEventHashWifi(_id = 0, data = encryptData, eventTime = now, encryptType = 1, dataType = dataType)
                else -> if (isNetAllNet)
                    TrackEventAllNet(_id = 0, data = encryptData, eventTime = now, encryptType = 1, dataType = dataType)
                else
                    TrackEventWifi(_id = 0, data = encryptData, eventTime = now, encryptType = 1, dataType = dataType)
            }
        }
    }

    private fun filterEvent(bean: TrackBean): TrackBean? {

        // The blacklist runs first, so key stripping happens before the rules are applied; a bean
        // dropped there never reaches the rule filter.
        @Suppress("NAME_SHADOWING") var bean: TrackBean? = filterBlackList(bean)
        bean = bean?.let { filterWhiteList(it) }
        return bean
    }

    private fun filterWhiteList(bean: TrackBean): TrackBean? {
        // Null and empty rule output both mean the event is rejected; with an empty rule map the
        // bean passes through untouched.
        return EventRuleFilter.filterEventRules(mutableListOf(bean), appId)
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                it[0]
            }

    }

    private fun saveEvent(bean: TrackBean, callBack: (count: Int, isHighEvent: Boolean, isWrittenToDb: Boolean) -> Unit) {
        val isHighEvent = bean.is_realtime
        val uploadType = bean.upload_type
        val dataType = bean.data_type
        val trackEvents = buildTrackEvent(bean)
        if (trackEvents != null) {
            // insertEvents reports how many rows went in; zero is taken as a failed write.
            val count = trackEventDao.insertEvents(mutableListOf(trackEvents))
            val writeToDbSuccess = count != 0
            val isTechEvent = dataType == DataType.TECH.value
            // 技术类事件不上报
            if (writeToDbSuccess && !isTechEvent) {
                reportBalance(trackEvents, uploadType)
            }
            when {
                uploadType == UploadType.REALTIME.value -> {
                    callBack.invoke(count, isHighEvent, writeToDbSuccess)
                }
                uploadType == UploadType.HASH.value -> {
                    // For non-realtime uploads, the callback gets the number of stored rows of
                    // this data type across both network tables rather than the insert count; for
                    // example, 3 all-net and 2 Wi-Fi hash rows give 5.
                    val newCount = trackEventDao.queryEventCount(dataType, TrackEventHashAllNet::class.java) +
                            trackEventDao.queryEventCount(dataType, TrackEventHashWifi::class.java)
                    callBack.invoke(newCount, isHighEvent, writeToDbSuccess)
                }
                else -> {
                    val newCount = trackEventDao.queryEventCount(dataType, TrackEventAllNet::class.java) +
                            trackEventDao.queryEventCount(dataType, TrackEventWifi::class.java)
                    callBack.invoke(newCount, isHighEvent, writeToDbSuccess)
                }

            }
        }
    }

    private fun recordEvent(
        trackBean: TrackBean,
        callBack: (trackBean: TrackBean?, count: Int, isHighEvent: Boolean, isWrittenToDb: Boolean) -> Unit
    ) {
        LogHelper.getLogger().info("TrackEvent", "appId=[$appId], data=[$trackBean]]")
        // startTime is not reset, so the second duration logged covers filtering and storage
        // together.
        var startTime = SystemClock.elapsedRealtime()
        val filterResult = filterEvent(trackBean)
        LogHelper.getLogger().debug(
            "TrackRecord",
            "appId=[$appId], event_group=[${trackBean.event_group}], event_id=[${trackBean.event_id}], 事件黑白名单过滤耗时:${SystemClock.elapsedRealtime() - startTime} ms"
        )
        // A filtered-out event still gets a callback, with the original bean, count 0 and both
        // flags false; a kept event is reported with the filtered bean.
        filterResult?.also {
            LogHelper.getLogger().debug(
                "TrackEvent",
                "appId=[$appId], after eventFilter, data=[$filterResult]"
            )

            saveEvent(it) { count, isHighEvent, isWrittenToDb ->
                LogHelper.getLogger().debug(
                    "TrackRecord",
                    "appId=[$appId] uploadType[${trackBean.upload_type}], 埋点入库耗时:${SystemClock.elapsedRealtime() - startTime} ms"
                )
                callBack(filterResult, count, isHighEvent, isWrittenToDb)
            }

        } ?: callBack(trackBean, 0, false, false)
    }

    fun track(
        eventGroup: String, eventId: String, properties: JSONObject,
        callBack: (trackBean: TrackBean?, count: Int, isHighEvent: Boolean, isWrittenToDb: Boolean) -> Unit
    ) {
        val runnable = Runnable {
            var eventTime: Long = 0
            var eventTimeType = 1
            // The bean takes whatever time and type the callback has set by the time TrackBean is
            // built; if the callback has not run, they stay 0 and 1.
            NtpHelper.getTime { last, timeType ->
                eventTime = last
                eventTimeType = timeType
            }

            val bean =
                TrackBean(
                    eventGroup,
                    eventId,
                    eventTime,
                    LogHelper.jsonToString(properties),
                    time_type = eventTimeType
                )
            recordEvent(bean, callBack)
        }
        val now = SystemClock.elapsedRealtime()
        // Runs on the caller's thread before queuing, since the choice of executor depends on it.
        val isRealTime = EventRuleFilter.isRealtimeEvent(appId, eventGroup, eventId)
        LogHelper.getLogger().debug(
            "TrackEvent",
            "appId=[$appId] isRealtime=[$isRealTime], checkIsRealtimeEvent耗时: ${SystemClock.elapsedRealtime() - now} ms"
        )
        if (isRealTime)
            realtimeExecutor.execute(runnable)
        else
            normalExecutor.execute(runnable)
    }

    private fun reportBalance(trackEvent: TrackEvent, uploadType: Int) {
        // Runs only when the remote balance switch is on; the event's time is sent as its single
        // minute timestamp, together with its upload type.
        if (remoteConfigManager.getBalanceSwitch()) {
            val balanceEvent = BalanceEvent.obtain()
            balanceEvent.uploadType = uploadType
            balanceEvent.minuteTimestamps = mutableListOf(trackEvent.eventTime)
            TrackApi.getInstance(appId).getTrackBalanceManager().process(balanceEvent)
        }
    }
}
