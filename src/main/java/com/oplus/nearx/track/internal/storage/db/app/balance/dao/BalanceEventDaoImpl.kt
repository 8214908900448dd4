/*
 * Keeps per-event_time completeness counts in three tables picked by upload type: realtime, hash,
 * or the plain one for any other value. Counts are added to the row of an event_time whose
 * sequence_id is still 0. The three list getters pass a sequence assigner to database.i, and that
 * assigner gives pending rows an id and leaves the rows that have one in a Ref box. removeEvents
 * deletes given rows by event_time and sequence id, and cleanOverdueBalance drops rows older than
 * seven days by the time NtpHelper.getTime reports.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import balancemodel.BalanceModel
import dbquery.QueryParam
import tapdb.DatabaseAction
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.utils.LogHelper
import kotlin.jvm.internal.Ref

class BalanceEventDaoImpl(
    private val appId: Long,
    private val database: TapDatabase
) : BalanceEventDao {
    companion object {
        private const val TAG = "TrackBalance"
    }

    override fun getHashCompletenessList(): List<BalanceHashCompleteness>? {
        // The assigner writes its result into this box, so the getter returns null whenever
        // element is never set; the other two getters work the same way.
        val balances = Ref.ObjectRef<List<BalanceHashCompleteness>?>()
        balances.element = null

        database.i(HashCompletenessSequenceAssigner(balances))
        return balances.element
    }

    override fun getRealtimeCompletenessList(): List<BalanceRealtimeCompleteness>? {
        val balances = Ref.ObjectRef<List<BalanceRealtimeCompleteness>?>()
        balances.element = null

        database.i(RealtimeCompletenessSequenceAssigner(balances))
        return balances.element
    }

    override fun getCompletenessList(): List<BalanceCompleteness>? {
        val balances = Ref.ObjectRef<List<BalanceCompleteness>?>()
        balances.element = null

        database.i(CompletenessSequenceAssigner(balances))
        return balances.element
    }

    override fun cleanOverdueBalance() {
        // The deletes run in the callback given to NtpHelper.getTime, using the curTime it
        // supplies.
        NtpHelper.getTime { curTime, _ ->
            LogHelper.logger().debug(TAG, "appId=[$appId] start clean overdue balance data...")
            try {
                // rows older than seven days are dropped
                val weekTime: Long = curTime - 7 * (24 * 3600 * 1000)
                // The comparison is strict, so a row exactly at weekTime stays. All three deletes
                // share one try, so a throw here skips the two that follow.
                database.e("DELETE FROM balance_completeness WHERE event_time<$weekTime")
                database.e("DELETE FROM balance_realtime_completeness WHERE event_time<$weekTime")
                database.e("DELETE FROM balance_hash_completeness WHERE event_time<$weekTime")
                LogHelper.logger().debug(TAG, "appId=[$appId] clean overdue balance data success")

            } catch (e: Throwable) {
                LogHelper.logger().error(TAG, "appId=[$appId] clean overdue balance data exception:$e")
            }
        }
    }

    override fun insertCreateCompleteness(eventTime: Long, createNum: Long, uploadType: Int) {
        // The lookup and the write run inside one DatabaseAction given to database.i. execute
        // returns true even when the body threw, because the exception is caught and only logged.
        database.i(object : DatabaseAction {
            override fun execute(db: ITapDatabase): Boolean {
                try {
                    // This looks for the pending row of this eventTime, meaning sequence_id still
                    // 0, in the class uploadType picks. Each when here and below must pick the
                    // same table, so a new upload type needs a branch in all three.
                    val rows: List<*>? =
                        db.d(
                            QueryParam(selection = "event_time=$eventTime AND sequence_id=0"), when(uploadType){
                                UploadType.REALTIME.value -> BalanceRealtimeCompleteness::class.java
                                UploadType.HASH.value -> BalanceHashCompleteness::class.java
                                else -> BalanceCompleteness::class.java
                            })
                    // With no pending row, a new entity is inserted that carries only eventTime
                    // and createNum, with its other fields at their defaults. Once a list getter
                    // has given that row an id, the next call for the same eventTime finds no
                    // sequence_id=0 row and comes here again.
                    if (rows.isNullOrEmpty()) {
                        db.c(listOf(
                            when(uploadType){
                                UploadType.REALTIME.value -> BalanceRealtimeCompleteness(eventTime = eventTime, createNum = createNum)
                                UploadType.HASH.value -> BalanceHashCompleteness(eventTime = eventTime, createNum = createNum)
                                else -> BalanceCompleteness(eventTime = eventTime, createNum = createNum)
                            }), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                        LogHelper.logger().debug(TAG, "appId=[$appId] uploadType=$uploadType insert [eventTime:$eventTime, createNum:$createNum]")
                    } else {
                        // A pending row exists, so the count is added in SQL. Example: create_num
                        // 5 and createNum 3 leave 8.
                        when (uploadType) {
                            UploadType.REALTIME.value -> db.e("UPDATE balance_realtime_completeness SET create_num=create_num+$createNum WHERE event_time=$eventTime AND sequence_id=0")
                            UploadType.HASH.value -> db.e("UPDATE balance_hash_completeness SET create_num=create_num+$createNum WHERE event_time=$eventTime AND sequence_id=0")
                            else -> db.e("UPDATE balance_completeness SET create_num=create_num+$createNum WHERE event_time=$eventTime AND sequence_id=0")
                          }
                        LogHelper.logger().debug(TAG, "appId=[$appId] uploadType=$uploadType update [eventTime:$eventTime, createNum:$createNum]")
                    }
                } catch (e: Throwable) {
                    LogHelper.logger().error(TAG, "appId=[$appId] uploadType=$uploadType insertCreateCompletenessBeanList exception:$e")
                }
                return true
            }
        })
    }

    override fun insertUploadCompleteness(eventTime: Long, uploadNum: Long, uploadType: Int) {
        // Mirror of insertCreateCompleteness for the upload_num column, with the same lookup,
        // insert-or-add branch and error handling.
        database.i(object : DatabaseAction {
            override fun execute(db: ITapDatabase): Boolean {
                try {
                    val rows: List<*>? =
                        db.d(QueryParam(selection = "event_time=$eventTime AND sequence_id=0"), when(uploadType){
                            UploadType.REALTIME.value -> BalanceRealtimeCompleteness::class.java
                            UploadType.HASH.value -> BalanceHashCompleteness::class.java
                            else -> BalanceCompleteness::class.java
                        })
                    if (rows.isNullOrEmpty()) {
                        db.c(
                            listOf(
                                when(uploadType){
                                    UploadType.REALTIME.value -> BalanceRealtimeCompleteness(eventTime = eventTime, uploadNum = uploadNum)
                                    UploadType.HASH.value -> BalanceHashCompleteness(eventTime = eventTime, uploadNum = uploadNum)
                                    else -> BalanceCompleteness(eventTime = eventTime, uploadNum = uploadNum)
                                }
                            ), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                        LogHelper.logger().debug(TAG, "appId=[$appId] uploadType=$uploadType insert [eventTime:$eventTime, uploadNum:$uploadNum]")
                    } else {
                        when (uploadType) {
                            // Example: upload_num 2 and uploadNum 4 leave 6 on the pending row.
                            UploadType.REALTIME.value -> db.e("UPDATE balance_realtime_completeness SET upload_num=upload_num+$uploadNum WHERE event_time=$eventTime AND sequence_id=0")
                            UploadType.HASH.value -> db.e("UPDATE balance_hash_completeness SET upload_num=upload_num+$uploadNum WHERE event_time=$eventTime AND sequence_id=0")
                            else -> db.e("UPDATE balance_completeness SET upload_num=upload_num+$uploadNum WHERE event_time=$eventTime AND sequence_id=0")
                          }
                        LogHelper.logger().debug(TAG, "appId=[$appId] uploadType=$uploadType update [eventTime:$eventTime, uploadNum:$uploadNum]")
                    }
                } catch (e: Throwable) {
                    LogHelper.logger().error(TAG, "appId=[$appId] uploadType=$uploadType insertUploadCompletenessBeanList exception:$e")
                }
                return true
            }
        })
    }

    override fun removeEvents(events: List<BalanceModel>?) {
        // A null list deletes nothing yet still logs success. A failing delete is logged, and the
        // loop moves on to the next event.
        events?.forEach { event ->
            try {
                // event.javaClass picks the entity class, so one list may mix the three kinds.
                // sequenceId is quoted as text in this clause.
                database.b("event_time=${event.eventTime} AND sequence_id='${event.sequenceId}'", event.javaClass)
            } catch (e: Throwable) {
                LogHelper.logger().error(TAG, "appId=[$appId] remove exception:$e")
            }
        }
        LogHelper.logger().debug(TAG, "appId=[$appId] remove success")
    }
}
