/*
 * Reacts to user-center login and logout broadcasts, under both the oplus and oppo action names,
 * by calling AccountManager. onReceive first requires a valid config. Logout then goes through
 * notifyAccountLogout, which reads the clean-data flags, and login triggers an account state
 * check. Both manager calls run in a GlobalScope coroutine on Dispatchers.Default, so onReceive
 * returns before they finish.
 */
package com.oplus.foundation.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class UCAccountBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val ACTION_ACCOUNT_LOGOUT = "oplus.intent.action.usercenter.ACCOUNT_LOGOUT"
        private const val EXTRA_CLEAN_DATA = "com.heytap.usercenter.clean_data"

        private const val OPPO_ACTION_ACCOUNT_LOGOUT =
            "oppo.intent.action.usercenter.ACCOUNT_LOGOUT"
        private const val OPPO_EXTRA_CLEAN_DATA = "com.oppo.usercenter.clean_data"

        private const val ACTION_ACCOUNT_LOGIN = "oplus.intent.action.usercenter.ACCOUNT_LOGIN"
        private const val OPPO_ACTION_ACCOUNT_LOGIN =
            "oppo.intent.action.usercenter.ACCOUNT_LOGIN"

        private const val LOG_TAG = "UCAccountBroadcastReceiver"
    }

    /**
     * Returns defaultValue for a null intent, a missing extra, or when reading the extra throws.
     */
    fun readBooleanExtra(intent: Intent?, name: String, defaultValue: Boolean): Boolean {
        if (intent == null) return defaultValue
        var value = defaultValue

        // Reading extras may throw on malformed parcels; fall back to the default then.
        val ex: Throwable? = runCatching {
            value = intent.getBooleanExtra(name, value)
        }.exceptionOrNull()
        if (ex != null) {
            AccountLog.error(LOG_TAG, ex.toString())
        }
        return value
    }

    fun notifyAccountLogout(intent: Intent?) {
        val clear1 = readBooleanExtra(intent, EXTRA_CLEAN_DATA, false)
        val clear2 = readBooleanExtra(intent, OPPO_EXTRA_CLEAN_DATA, false)
        // Data is cleared if either key is true, so oplus false and oppo true gives true.
        val clearData = clear1 || clear2
        AccountLog.debug(LOG_TAG, "notifyAccountLogout: clear1: $clear1, clear2: $clear2, clearData: $clearData")

        GlobalScope.launch(Dispatchers.Default) {
            AccountManager.instance.notifyLoggedOut(clearData)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        AccountLog.debug(LOG_TAG, "onReceive: ${intent.action}")
        // Without a valid manager config, every broadcast is dropped before its action is checked.
        if (!AccountManager.instance.isConfigValid()) {
            return
        }

        if (intent.action == ACTION_ACCOUNT_LOGOUT || intent.action == OPPO_ACTION_ACCOUNT_LOGOUT) {
            notifyAccountLogout(intent)
        } else {
            // Actions other than the four listed names fall through and do nothing.
            if (intent.action == ACTION_ACCOUNT_LOGIN || intent.action == OPPO_ACTION_ACCOUNT_LOGIN) {
                GlobalScope.launch(Dispatchers.Default) {
                    AccountManager.instance.checkAccountState(false)
                }
            }
        }
    }
}
