/*
 * Builds the JSON heads sent with tracking requests, gating each field on one bit of a head-switch
 * mask. buildTrackEventJson builds an event's head from device, app and config values and pairs it
 * with the body from TrackBean.buildBody. addCommonFields later adds ouid, duid, access and post
 * time to such a head. packBalanceHead builds a separate head whose bit numbering differs from the
 * event head's. selectValue does the bit test for all of them, and putAnnotatedFields copies
 * JsonKey-annotated fields of any object into a JSONObject.
 */
package com.oplus.nearx.track.internal.utils

import android.content.Context
import annotations.JsonKey
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import org.json.JSONException
import org.json.JSONObject

object TrackParseUtil {
    // a set bit at headIndex in headMask replaces the value with unKnowValue
    fun <T> selectValue(headMask: Long, headIndex: Int, normalValue: T, unKnowValue: T): T {
        // Example: headMask 8 (binary 1000) with headIndex 3 gives (8 shr 3) and 1 = 1, so
        // unKnowValue is returned. With headIndex 2 the result is 0, so normalValue is returned.
        return if (((headMask shr headIndex) and 0x1L) != 0L) unKnowValue else normalValue
    }


    /**
     * Builds {"head": ..., "body": ...} for one event of app tapId. A set bit in
     * eventData.head_switch replaces that head field with "" (or with 1 for track_type). A null
     * normal value makes put drop the key, since org.json removes a name put with null.
     */
    fun buildTrackEventJson(eventData: TrackBean, tapId: Long,): JSONObject {

        // Filled in by the fetchTrackApiConfig callback. While it is still null, $channel is left
        // out and $custom_head becomes an empty object.
        var appConfig: AppConfig? = null
        ContextManager.fetchTrackApiConfig(tapId){
            appConfig =it
        }
        val eventJson = JSONObject()
        val head_switch = eventData.head_switch
        val headObj = JSONObject()
        val context: Context = AppContextHolder.getInstance().getContext()
        // Bit 0 is tested inline: client_id is sent only for track_type 1 with bit 0 clear, and is
        // "" otherwise.
        // head 字段
        headObj.put(
            "\$client_id", if ((eventData.track_type == 1) && ((head_switch and 1L) == 0L)
            ) PhoneMsgUtil.instance.clientId else ""
        )
        headObj.put(
            "\$client_type", selectValue(head_switch,  1, PhoneMsgUtil.instance.clientType, "")
        )
        headObj.put(
            "\$custom_client_id", selectValue(
                head_switch, 2, TrackApi.getInstance(tapId).customClientId, ""
            )
        )
        headObj.put(
            "\$ouid", selectValue(head_switch, 3,  PhoneMsgUtil.instance.ouid, "") //normal
        )
        headObj.put(
            "\$duid", selectValue(head_switch, 4,  PhoneMsgUtil.instance.duid, "")
        )
        headObj.put(
            "\$brand", selectValue(head_switch, 5,  PhoneMsgUtil.instance.brand, "")
        )
        headObj.put(
            "\$model", selectValue(head_switch, 6,  PhoneMsgUtil.instance.model, "")
        )
        headObj.put(
            "\$platform", selectValue(head_switch, 7,  PhoneMsgUtil.instance.platform, "")
        )
        headObj.put(
            "\$os_version", selectValue(head_switch,  8, PhoneMsgUtil.instance.osVersion, "")
        )
        headObj.put(
            "\$rom_version", selectValue(head_switch,  9, PhoneMsgUtil.instance.romVersion, "")
        )
        headObj.put(
            "\$android_version", selectValue(
                head_switch, 10, PhoneMsgUtil.instance.androidVersion, ""
            )
        )
        headObj.put(
            "\$sdk_package_name", selectValue(
                head_switch, 11, AppContextHolder.getInstance().sdkPackageName, ""
            )
        )
        headObj.put(
            "\$sdk_version", selectValue(
                head_switch, 12, 30406, ""
            )
        )
        headObj.put(
            "\$channel", selectValue(head_switch, 13, appConfig?.channel, "")
        )
        headObj.put(
            "\$carrier", selectValue(
                head_switch, 14, PhoneMsgUtil.instance.getCarrier(context) , ""
            )
        )
        // Bit 15 is not read in this method; addCommonFields uses it for $access, just as it uses
        // bit 20 for $post_time.
        headObj.put(
            "\$region", selectValue(
                head_switch,  16, AppContextHolder.getInstance().region, ""
            )
        )

        headObj.put(
            "\$region_mark", selectValue(
                head_switch,  17, PhoneMsgUtil.instance.regionMark, ""
            )
        )
        headObj.put(
            "\$multi_user_id", selectValue(
                head_switch,  18, PhoneMsgUtil.instance.multiUserId, ""
            )
        )
        headObj.put(
            "\$app_id", selectValue(
                head_switch, 19, tapId.toString(), ""
            )
        )
        headObj.put(
            "\$app_uuid", selectValue(
                head_switch, 21, PhoneMsgUtil.instance.appUuid, ""
            )
        )


        // Bit 22 is not read in this method.
        headObj.put(
            "\$app_package",
            selectValue( head_switch, 23,context.packageName, "")
        )
        headObj.put(
            "\$app_version", selectValue(
                head_switch,24, PhoneMsgUtil.instance.appVersion, ""
            )
        )
        headObj.put(
            "\$user_id",
            selectValue( head_switch, 25,TrackApi.getInstance(tapId).userId, "")
        )
        headObj.put(
            "\$cloud_config_product_version",
            selectValue( head_switch, 26,ContextManager.getTrackApi(tapId).config.productVersion,
                ""
            )
        )

        // Ends as a JSONObject in every case. A missing customHead, text that JSONObject cannot
        // parse (the exception is caught) and a set bit 27 all give an empty object.
        var customHeadObj: JSONObject?
        try {
            val customHead = appConfig?.customHead
            customHeadObj = if (customHead == null) null else selectValue(
                head_switch, 27, JSONObject(customHead), JSONObject()
            )
        } catch (e: Exception) {
            customHeadObj = null
        }
        if (customHeadObj == null) {
            customHeadObj = JSONObject()
        }
        headObj.put(
            "\$region_code", selectValue( head_switch, 28,PhoneMsgUtil.instance.regionCode,"")
        )
        headObj.put(
            "\$app_version_code", selectValue( head_switch, 29,PhoneMsgUtil.instance.appVersionCode.toString(),"")
        )
        // A masked track_type is reported as 1, not as an empty string.
        headObj.put(
            "\$track_type", selectValue( head_switch, 30,eventData.track_type,1)
        )
        headObj.put(
            "\$event_access", selectValue( head_switch, 31,eventData.event_access,"")
        )
        headObj.put("\$custom_head", customHeadObj)

        val bodyObj = TrackBean.buildBody(eventData)

        eventJson.put("head", headObj)
        eventJson.put("body", bodyObj)
        return eventJson
    }

    /**
     * Adds fields that depend on the send time to an existing head; with a null headJson nothing
     * is written and null is returned. It uses the same bit numbers as buildTrackEventJson (3, 4,
     * 15, 20), so one head_switch drives both. A set bit 20 writes post_time 0.
     */
    @Throws(JSONException::class)
    fun addCommonFields(headJson: JSONObject?, postTime: Long,head_switch: Long): JSONObject? {
        headJson?.put("\$ouid", selectValue( head_switch, 3, PhoneMsgUtil.instance.ouid,""))
        headJson?.put("\$duid", selectValue( head_switch, 4, PhoneMsgUtil.instance.duid,""))
        headJson?.put(
            "\$access", selectValue( head_switch, 15,NetworkUtil.getInstance().getAccess(AppContextHolder.getInstance()
                .getContext()),"")

        )
        headJson?.put("\$post_time", selectValue( head_switch,
            20,postTime,0L))
        return headJson
    }

    /**
     * Walks from the object's class up through its superclasses, stopping before Any. Each
     * JsonKey-annotated field is put under the annotation's value, or under the field's name when
     * that value is empty. A null object adds nothing.
     */
    fun putAnnotatedFields(o: Any?, container: JSONObject) {
        if (null != o) {
            var currentClazz: Class<*> = o.javaClass
            do {
                for (field in currentClazz.getDeclaredFields()) {
                    val jsonKey = field.getAnnotation<JsonKey>(JsonKey::class.java)
                    if (null == jsonKey) {
                        continue
                    }
                    val key = if (jsonKey.value.isEmpty()) field.name else jsonKey.value
                    field.setAccessible(true)
                    // Subclass fields are written first, so a superclass field with the same key
                    // overwrites the subclass value. setAccessible lets private fields be read.
                    container.put(key, field.get(o))
                }
                currentClazz = currentClazz.getSuperclass() as Class<*>
            } while (currentClazz != Any::class.java)
        }
    }


    /**
     * 构建TrackBalance请求中的Head数据
     */
    fun packBalanceHead(appId: Long, headSwitch:Long): JSONObject? {
        // Unlike the event head, a set bit here puts null, which org.json treats as removing the
        // key, so masked fields are absent rather than empty. The bit numbers also differ from
        // buildTrackEventJson: here bit 3 is $duid and bit 16 is $ouid.
        var jsonObject = JSONObject()
        // Fields are written only inside this callback, and the returned object holds whatever the
        // callback has added by the time the method returns.
        ContextManager.fetchTrackApiConfig(appId) { trackConfig ->
            var postTime = 0L
            // postTime stays 0 unless this NtpHelper callback has run before $post_time is written
            // below.
            NtpHelper.getTime { ntpTime: Long, _ -> postTime = ntpTime }

            val context = AppContextHolder.getInstance().getContext()

            jsonObject.put(
                "\$client_id", selectValue( headSwitch,0,PhoneMsgUtil.instance.clientId,null)
            )
            jsonObject.put(
                "\$client_type", selectValue( headSwitch,1,PhoneMsgUtil.instance.clientType, null)
            )
            jsonObject.put(
                "\$custom_client_id", selectValue( headSwitch,2,TrackApi.getInstance(appId).customClientId,null)
            )
            jsonObject.put(
                "\$duid", selectValue( headSwitch,3,PhoneMsgUtil.instance.duid,null)
            )
            jsonObject.put(
                "\$brand", selectValue( headSwitch,4,PhoneMsgUtil.instance.brand,null)
            )
            jsonObject.put(
                "\$model", selectValue( headSwitch,5,PhoneMsgUtil.instance.model,null)
            )
            jsonObject.put(
                "\$platform", selectValue( headSwitch,6,PhoneMsgUtil.instance.platform,null)
            )
            jsonObject.put(
                "\$os_version", selectValue( headSwitch,7,PhoneMsgUtil.instance.osVersion,null)
            )
            jsonObject.put(
                "\$rom_version", selectValue( headSwitch,8,PhoneMsgUtil.instance.romVersion,null)
            )
            jsonObject.put(
                "\$android_version", selectValue( headSwitch,9,PhoneMsgUtil.instance.androidVersion,null)
            )
            jsonObject.put(
                "\$sdk_version", selectValue( headSwitch,10, 30406,null)
            )
            jsonObject.put(
                "\$app_id", selectValue( headSwitch,11,appId.toString(),null)
            )
            jsonObject.put(
                "\$post_time", selectValue( headSwitch,12,postTime,null)
            )

            jsonObject.put(
                "\$app_package",
              selectValue( headSwitch,13,context.packageName, null)

            )

            jsonObject.put(
                "\$app_version", selectValue( headSwitch,14,PhoneMsgUtil.instance.appVersion, null)
            )

            jsonObject.put(
                "\$region_code", selectValue(headSwitch,15,PhoneMsgUtil.instance.regionCode, null)
            )
            jsonObject.put(
                "\$ouid", selectValue(headSwitch,16, PhoneMsgUtil.instance.ouid, null

                )
            )
            jsonObject.put(
                "\$sdk_package_name", selectValue(
                    headSwitch, 17, AppContextHolder.getInstance().sdkPackageName, null)

            )
            jsonObject.put(
                "\$channel",selectValue( headSwitch,18,            trackConfig?.channel, null)
            )
            jsonObject.put(
                "\$carrier", selectValue(headSwitch,19, PhoneMsgUtil.instance.getCarrier(context), null)
            )
            jsonObject.put(
                "\$access", selectValue( headSwitch,20,NetworkUtil.getInstance().getAccess(context), null)

            )
            jsonObject.put(
                "\$region", selectValue( headSwitch,21,AppContextHolder.getInstance().region, null)
            )
            jsonObject.put(
                "\$region_mark", selectValue(headSwitch, 22, PhoneMsgUtil.instance.regionMark, null)
            )
            jsonObject.put(
                "\$multi_user_id", selectValue( headSwitch,23,PhoneMsgUtil.instance.multiUserId, null)

            )
            jsonObject.put(
                "\$app_uuid", selectValue( headSwitch,24,PhoneMsgUtil.instance.appUuid, null)
            )
            jsonObject.put(
                "\$app_name", selectValue( headSwitch,25, PhoneMsgUtil.instance.appName, null)
            )
            // Bits 26 to 28 carry the user id, the cloud config product version and the app
            // version code; no bit above 28 is read here.
            jsonObject.put("\$user_id", selectValue( headSwitch,26, TrackApi.getInstance(appId).userId, null))
            jsonObject.put(
                "\$cloud_config_product_version",selectValue( headSwitch,27, ContextManager.getTrackApi(appId).config.productVersion, null)

            )
            jsonObject.put(
                "\$app_version_code",selectValue( headSwitch,28, PhoneMsgUtil.instance.appVersionCode.toString(), null)
            )
        }
        return jsonObject
    }
}
