/*
 * With key_physical_sim_present set to false, isSecondaryDevice still reports false.
 * FeatureOption.isRcsChatbotBlocked is false until an activity that answers the
 * RCS_CHATBOT_BLACKLIST action exists, and true afterwards.
 */
package com.oplus.blacklistapp.framework.grpc

import android.content.ComponentName
import android.content.IntentFilter
import android.provider.Settings
import app.featureoption.FeatureOption
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VirtualSupportUtilsTest {
    @Test
    fun aPhoneWithoutVirtualModemIsNoSecondaryDeviceEvenWithoutSim() {
        val app = RuntimeEnvironment.getApplication()
        Settings.System.putString(app.contentResolver, "key_physical_sim_present", "false")
        assertFalse(VirtualSupportUtils.isSecondaryDevice())

        // So the chatbot blacklist follows what the messaging app declares.
        val action = "com.oplus.mms.intent.RCS_CHATBOT_BLACKLIST"
        assertFalse(FeatureOption.isRcsChatbotBlocked(app))
        val component = ComponentName("com.android.mms", "com.android.mms.Chatbots")
        // addActivityIfNotPresent registers the activity, and addIntentFilterForActivity gives it
        // the action that the check looks for.
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(action))
        assertTrue(FeatureOption.isRcsChatbotBlocked(app))
    }
}
