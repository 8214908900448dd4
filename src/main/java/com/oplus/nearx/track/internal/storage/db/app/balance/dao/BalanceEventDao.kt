/*
 * Declares the reads, writes and cleanup of the per-minute balance counts that balance uploads
 * report.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import balancemodel.BalanceModel
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness

/** The balance counts: per minute and upload type, created and uploaded. */
interface BalanceEventDao {
    /**
     * A null list is allowed; BalanceDataAssembler writes an empty array for it.
     */
    fun getCompletenessList(): List<BalanceCompleteness>?
    fun getRealtimeCompletenessList(): List<BalanceRealtimeCompleteness>?
    fun getHashCompletenessList(): List<BalanceHashCompleteness>?
    fun cleanOverdueBalance()
    /**
     * uploadType chooses which of the three count tables the numbers go to.
     */
    fun insertCreateCompleteness(eventTime: Long, createNum: Long, uploadType: Int)
    fun insertUploadCompleteness(eventTime: Long, uploadNum: Long, uploadType: Int)
    fun removeEvents(events: List<BalanceModel>?)
}
