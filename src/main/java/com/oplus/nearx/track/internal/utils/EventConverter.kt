/*
 * Converts stored track events to and from JSON and maps between an event's concrete entity class
 * and its upload-type and net-type codes. eventToJson writes the keys that jsonToEvent reads back,
 * and jsonToEvent picks the entity class from uploadType and netType the same way getEventClass
 * does, so the two choices must stay in step. netTypeOf and uploadTypeOf invert that choice,
 * falling back to all-net and TIMING with a warning for classes they do not know.
 * copyWithoutClientId gives a separate copy of an event's JSON with the client id removed from its
 * head.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEvent
import org.json.JSONException
import org.json.JSONObject

object EventConverter {
    @Throws(JSONException::class)
    fun eventToJson(event: TrackEvent): JSONObject = JSONObject().apply {
        put("_id", event._id)
        put("data", event.data)
        put("eventTime", event.eventTime)
        put("netType", event.netType)
        put("isRealTime", event.isRealTime)
        put("uploadType", event.uploadType)
        put("encryptType", event.encryptType)
        put("dataType", event.dataType)
    }


    /**
     * Any exception while parsing or building is caught by runCatching and gives null, as does an
     * unknown uploadType. Missing keys take defaults: 0 for _id, eventTime and encryptType, an
     * empty string for data, and all-net, TIMING and BIZ for the rest.
     */
    fun jsonToEvent(jsonString: String): TrackEvent? = kotlin.runCatching {
        val obj = JSONObject(jsonString)
        val id = obj.optLong("_id")
        val data = obj.optString("data")
        val eventTime = obj.optLong("eventTime", 0L)
        val netType =
            obj.optInt("netType", EventNetType.NET_TYPE_ALL_NET.level)
        val uploadType =
            obj.optInt("uploadType", UploadType.TIMING.value)
        val encryptType = obj.optInt("encryptType")
        val dataType = obj.optInt("dataType", DataType.BIZ.value)

        // Any netType other than the all-net level counts as Wi-Fi. The entity constructors take
        // no net or upload type, because the class itself carries them, as netTypeOf and
        // uploadTypeOf show. Example: TIMING with a Wi-Fi level builds a TrackEventWifi.
        val isAllNet = netType == EventNetType.NET_TYPE_ALL_NET.level
        when {
            uploadType == UploadType.REALTIME.value -> {
                TrackEventRealTime(
                    _id = id,
                    data = data,
                    eventTime = eventTime,
                    encryptType = encryptType,
                    dataType = dataType
                )
            }
            uploadType == UploadType.TIMING.value -> {
                if (isAllNet)
                    TrackEventAllNet(
                        _id = id,
                        data = data,
                        eventTime = eventTime,
                        encryptType = encryptType,
                        dataType = dataType
                    ) else TrackEventWifi(
                    _id = id,
                    data = data,
                    eventTime = eventTime,
                    encryptType = encryptType,
                    dataType = dataType
                )
            }
            uploadType == UploadType.HASH.value -> {
                if (isAllNet) TrackEventHashAllNet(
                    _id = id,
                    data = data,
                    eventTime = eventTime,
                    encryptType = encryptType,
                    dataType = dataType
                ) else TrackEventHashWifi(
                    _id = id,
                    data = data,
                    eventTime = eventTime,
                    encryptType = encryptType,
                    dataType = dataType
                )
            }
            else -> {
                logger.warn("TrackExt", "return null uploadType=[$uploadType] is wrong")
                null
            }
        }
    }.getOrNull()


    /**
     * Matches the exact class, so a subclass hits the fallback. Only the two Wi-Fi classes give
     * the Wi-Fi level.
     */
    fun netTypeOf(clazz: Class<out TrackEvent>): Int {
        return when (clazz) {
            TrackEventRealTime::class.java -> EventNetType.NET_TYPE_ALL_NET.level
            TrackEventHashWifi::class.java -> EventNetType.NET_TYPE_WIFI.level
            TrackEventHashAllNet::class.java -> EventNetType.NET_TYPE_ALL_NET.level
            TrackEventWifi::class.java -> EventNetType.NET_TYPE_WIFI.level
            TrackEventAllNet::class.java -> EventNetType.NET_TYPE_ALL_NET.level
            else -> {
                logger.warn("TrackExt", "return all_net when clazz=[$clazz] is wrong")
                EventNetType.NET_TYPE_ALL_NET.level
            }
        }
    }

    /**
     * Uses the same selection as jsonToEvent but returns the class. Unlike jsonToEvent, an unknown
     * uploadType falls back to the TIMING classes instead of giving null. Example: Wi-Fi level
     * with HASH gives TrackEventHashWifi.
     */
    fun getEventClass(netType: Int, uploadType: Int): Class<out TrackEvent> {
        val isAllNet = netType == EventNetType.NET_TYPE_ALL_NET.level
        return when {
            uploadType == UploadType.REALTIME.value -> TrackEventRealTime::class.java
            uploadType == UploadType.TIMING.value ->
                if (isAllNet) TrackEventAllNet::class.java
                else TrackEventWifi::class.java
            uploadType == UploadType.HASH.value ->
                if (isAllNet) TrackEventHashAllNet::class.java
                else TrackEventHashWifi::class.java
            else -> {
                logger.warn("TrackExt", "return TrackEventAllNet or TrackEventWifi when uploadType=[$uploadType] is wrong")
                (if (isAllNet) TrackEventAllNet::class.java
                else TrackEventWifi::class.java)
            }
        }
    }


    /**
     * Matches the exact class; any other class logs a warning and gets TIMING.
     */
    fun uploadTypeOf(clazz: Class<out TrackEvent>): Int {
        return when (clazz) {
            TrackEventRealTime::class.java -> UploadType.REALTIME.value
            TrackEventHashAllNet::class.java -> UploadType.HASH.value
            TrackEventHashWifi::class.java -> UploadType.HASH.value
            TrackEventAllNet::class.java -> UploadType.TIMING.value
            TrackEventWifi::class.java -> UploadType.TIMING.value
            else -> {
                logger.warn("TrackExt", "return TIMING when clazz=[$clazz] is wrong")
                UploadType.TIMING.value
            }
        }
    }


    /**
     *  复制事件数据，并去掉 head 中的客户端id
     *
     */
    fun copyWithoutClientId(dataJson: JSONObject): JSONObject {
        // Reparsing the serialized text makes a deep copy, so removing the key leaves the caller's
        // object untouched.
        val copy = JSONObject(dataJson.toString())
        val head = copy.optJSONObject("head")
        // Nothing is removed if there is no head object or the key is absent.
        head?.remove("\$client_id")
        return copy
    }


}
