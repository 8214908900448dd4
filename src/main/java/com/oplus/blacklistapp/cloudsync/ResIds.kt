package com.oplus.blacklistapp.cloudsync

import app.R

/** The cloud sync screen's strings. */
object StringRes {
    const val SYNC = R.string.cloud_sync
}

/** The cloud sync screen's preferences. */
object XmlRes {
    const val CLOUD_SYNC_SETTINGS = R.xml.cloud_sync_settings
}
