/*
 * Returns at once when recognition is already on. Otherwise it starts the recognition package's
 * settings activity for a result under the caller's request code. If no activity answers the
 * intent, a short toast is shown instead and no result comes back.
 */
package com.oplus.blacklistapp.callintercept.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import app.cache.init.StringArrayIds
import recognition.NumberRecogManager

/**
 * Asks the user to turn number recognition on, in the recognition app's settings screen; the
 * screen's onActivityResult goes on with the request code once the user is back.
 */
class PermissionRequester {
    fun requestPermissionIfNeeded(activity: Activity, requestCode: Int) {
        if (NumberRecogManager.isRecogEnabled(activity)) return
        val intent = Intent(NumberRecogManager.ACTION_RECOGNITION_SETTINGS).setPackage(NumberRecogManager.RECOGNITION_PACKAGE)
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, StringArrayIds.number_recognition_needed, Toast.LENGTH_SHORT).show()
        }
    }
}
