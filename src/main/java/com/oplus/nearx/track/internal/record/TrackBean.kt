/*
 * Carries one event from the app's call into storage. The constructor takes what the app gave, and
 * the rule fields below are vars with defaults that the event's rule can overwrite to choose the
 * table and upload path. buildBody writes only JsonKey-marked fields, so track, upload and data
 * type, network type and is_realtime stay out of the body.
 */
package com.oplus.nearx.track.internal.record

import annotations.JsonKey
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.utils.NetworkUtil
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONObject

/** One event as the app tracked it; the rules set how it is stored and sent. */
class TrackBean(
    @JsonKey("\$event_group") val event_group: String,
    @JsonKey("\$event_id") val event_id: String,
    @JsonKey("\$event_time") val event_time: Long,
    @JsonKey("\$event_info") var event_info: String,
    @JsonKey("\$time_type") val time_type: Int = 1
) {
    @JsonKey("head_switch")
    var head_switch: Long = 0L
    var track_type: Int = 1
    /**
     * Until changed, an event is timed, is business data and is accepted on any network.
     */
    var upload_type: Int = UploadType.TIMING.value
    var data_type: Int = DataType.BIZ.value
    var event_net_type: EventNetType = EventNetType.NET_TYPE_ALL_NET
    var is_realtime: Boolean = false

    /** The network when the event happened. */
    @JsonKey("\$event_access")
    var event_access: String = NetworkUtil.getInstance().getAccess(AppContextHolder.getContext())

    override fun toString() =
        "TrackBean(event_group=$event_group, event_id=$event_id, event_time=$event_time, event_info=$event_info, upload_type=$upload_type, data_type=$data_type, event_net_type=$event_net_type)"

    companion object {
        /** The event's body: its annotated fields. */
        fun buildBody(bean: TrackBean) = JSONObject().also { TrackParseUtil.putAnnotatedFields(bean, it) }
    }
}
