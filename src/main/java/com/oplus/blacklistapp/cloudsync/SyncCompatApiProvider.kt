package com.oplus.blacklistapp.cloudsync

/**
 * Exposes the SyncCompatApiImpl singleton both as a lambda and as a plain function; each call
 * returns that same instance.
 */
val syncCompatApiProvider: () -> SyncCompatApiImpl = { createSyncCompatApi() }

fun createSyncCompatApi(): SyncCompatApiImpl = SyncCompatApiImpl.getInstance()
