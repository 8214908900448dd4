package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import app.db.Table
import balancemodel.BalanceModel

/** Counts of hashed events per minute: created and uploaded. */
@Table(tableName = "balance_hash_completeness")
class BalanceHashCompleteness(
    eventTime: Long = 0L,
    var createNum: Long = 0L,
    var uploadNum: Long = 0L,
    sequenceId: String = "0"
) : BalanceModel(eventTime, sequenceId)
