package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import app.db.Table
import balancemodel.BalanceModel

/** Counts of timed events per minute: created and uploaded. */
@Table(tableName = "balance_completeness")
class BalanceCompleteness(
    eventTime: Long = 0L,
    var createNum: Long = 0L,
    var uploadNum: Long = 0L,
    sequenceId: String = "0"
) : BalanceModel(eventTime, sequenceId)
