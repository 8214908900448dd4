package com.oplus.foundation.cloudsync

/** What started a sync. */
enum class RequestSource {
    START_APP,
    PUSH,
    OPEN,
    LOGIN,
    DATA_CHANGE
}
