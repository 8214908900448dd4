/*
 * Hosts the foreign-number intercept settings screen: it inflates the layout and places a single
 * fragment, tagged "foreign_number", into the fragment container, passing it the SIM slot and
 * single-SIM flag taken from the launching intent.
 */
package com.oplus.blacklistapp.callintercept.settings

import android.os.Bundle

import app.cache.init.IntegerIds
import app.cache.init.StringIds

import com.oplus.utils.IntentExtrasUtil
import com.oplus.utils.CommonUtils

class ForeignNumberInterceptActivity : HotPlugActivity() {
    override val isCustomToolbarEnabled: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(IntegerIds.activity_foreign_number_intercept)
        val fragmentManager = supportFragmentManager
        // A fragment already restored under the tag is reused as is, so its arguments are not
        // rebuilt. Otherwise a new fragment gets the intent's slotId (default 0) and is_single_sim
        // (default false) as arguments.
        val fragment = supportFragmentManager.findFragmentByTag("foreign_number") ?: ForeignNumberInterceptFragment().apply {
            val slotId = IntentExtrasUtil.getIntExtra(intent, "slotId", 0)
            val isSingleSim = IntentExtrasUtil.getBooleanExtra(intent, "is_single_sim", false)
            CommonUtils.log(
                "ForeignNumberInterceptActivity",
                "onCreate: slotId = $slotId, isSingleSim = $isSingleSim"
            )
            arguments = Bundle().apply {
                putInt("slotId", slotId)
                putBoolean("is_single_sim", isSingleSim)
            }
        }
        fragmentManager.beginTransaction()
            .replace(StringIds.fragment_container, fragment, "foreign_number")
            .commit()
    }
}
