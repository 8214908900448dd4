/*
 * Writes each balance row as event_time, create_num, upload_num and sequence_id. The rows helper
 * takes the counts through a lambda because the three entity classes share only BalanceModel.
 */
package com.oplus.nearx.track.internal.utils

import balancemodel.BalanceModel
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import org.json.JSONArray
import org.json.JSONObject

/** The body of a balance upload: the three count tables, one array each. */
internal object BalanceDataAssembler {
    fun assemble(
        completeness: List<BalanceCompleteness>?,
        realtime: List<BalanceRealtimeCompleteness>?,
        hash: List<BalanceHashCompleteness>?
    ): JSONObject = JSONObject()
        .put("completeness", rows(completeness) { it.createNum to it.uploadNum })
        .put("realtime_completeness", rows(realtime) { it.createNum to it.uploadNum })
        .put("hash_completeness", rows(hash) { it.createNum to it.uploadNum })

    private fun <T : BalanceModel> rows(list: List<T>?, counts: (T) -> Pair<Long, Long>) = JSONArray().also { array ->
        list?.forEach {
            val (created, uploaded) = counts(it)
            // A minute t with 10 created and 8 uploaded becomes
            // {"event_time":t,"create_num":10,"upload_num":8,"sequence_id":"0"}.
            array.put(JSONObject().put("event_time", it.eventTime).put("create_num", created).put("upload_num", uploaded).put("sequence_id", it.sequenceId))
        }
    }
}
