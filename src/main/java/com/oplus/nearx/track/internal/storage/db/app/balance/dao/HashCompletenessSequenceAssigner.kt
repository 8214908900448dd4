/*
 * Run by BalanceEventDaoImpl.getHashCompletenessList through database.i for the hash table. The
 * rows it loads go back through the Ref box, and execute returns true whenever it finishes.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.ContentValues
import dbquery.QueryParam
import tapdb.DatabaseAction
import com.heytap.baselib.database.ITapDatabase
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import java.util.UUID
import kotlin.jvm.internal.Ref

// Gives every row without a sequence id a random one, then loads all rows that have one.
class HashCompletenessSequenceAssigner(private val ref: Ref.ObjectRef<List<BalanceHashCompleteness>?>) : DatabaseAction {
    override fun execute(db: ITapDatabase): Boolean {
        val balances: List<BalanceHashCompleteness>? =
            db.d(QueryParam(selection = "sequence_id=0 OR sequence_id IS NULL"), BalanceHashCompleteness::class.java)
        // Each pending row gets a fresh random UUID string in place of the 0 or null that
        // insertCreateCompleteness and insertUploadCompleteness look for, so later counts for that
        // event_time no longer reach it.
        balances?.forEach { balance ->
            db.a(ContentValues().apply {
                put("sequence_id", UUID.randomUUID().toString())
            },"event_time=${balance.eventTime} AND (sequence_id=0 OR sequence_id IS NULL)", BalanceHashCompleteness::class.java)
        }
        ref.element = db.d(QueryParam(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"), BalanceHashCompleteness::class.java)
        return true
    }
}
