package common

import android.app.Activity
import android.content.Context

/**
 * The user statement: shown (status 1) until the user confirms it, then remembered.
 */
class ExitChecker private constructor() {
    fun getStatus(activity: Activity): Int = if (prefs(activity).getBoolean(KEY_CONFIRMED, false)) 0 else 1

    fun confirm(activity: Activity) {
        prefs(activity).edit().putBoolean(KEY_CONFIRMED, true).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "statement"
        private const val KEY_CONFIRMED = "statement_confirmed"
        private val INSTANCE = ExitChecker()

        @JvmStatic
        fun getInstance(): ExitChecker = INSTANCE
    }

    /** Whether the user has confirmed the statement. */
    fun isConfirmed(context: Context): Boolean = prefs(context).getBoolean(KEY_CONFIRMED, false)
}
