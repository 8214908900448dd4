/*
 * Shows a plain list of entries, each pairing a title string with the intent of the screen it
 * opens. The adapter shows the titles in the same order as the entries, so a tapped position
 * indexes straight into entries.
 */
package com.oplus.blacklistapp.callintercept.settings

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import app.R
import com.oplus.blacklistapp.activities.BaseActivity
import com.oplus.blacklistapp.activities.CallHarassInterceptSpecialNameAcitivity
import com.oplus.blacklistapp.cloudsync.ui.CloudSyncSettingActivity

/**
 * The block-rules screen (the launcher's screen): each entry opens one of the app's screens.
 */
class HarassInterceptSetting : BaseActivity() {
    /**
     * Lazy because the intents need this activity as their context; adding a pair here adds a row
     * and its target together.
     */
    private val entries: List<Pair<Int, Intent>> by lazy {
        listOf(
            R.string.special_name to Intent(this, CallHarassInterceptSpecialNameAcitivity::class.java),
            R.string.foreign_number_intercept_title to Intent(this, ForeignNumberInterceptActivity::class.java),
            R.string.cloud_sync to Intent(this, CloudSyncSettingActivity::class.java),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.harass_intercept_setting)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val list = findViewById<ListView>(R.id.entries)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries.map { getString(it.first) })
        list.setOnItemClickListener { _, _, position, _ -> startActivity(entries[position].second) }
    }
}
