package com.oplus.blacklistapp.cloudsync.ui

import android.os.Bundle
import com.oplus.blacklistapp.activities.BaseActivity

/** The cloud sync screen: hosts [CloudSyncSettingFragment]. */
class CloudSyncSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, CloudSyncSettingFragment(), "cloud_sync")
                .commit()
        }
    }
}
