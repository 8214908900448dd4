package balancemodel

/** A per-minute count row; sequence id "0" until it is picked for an upload. */
abstract class BalanceModel(var eventTime: Long, var sequenceId: String)
