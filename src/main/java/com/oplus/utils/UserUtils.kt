/*
 * Asks UserManager whether the app runs as the system user and whether the user is unlocked. The
 * unlocked result is cached in a volatile field.
 */
package com.oplus.utils

import android.content.Context
import android.os.UserManager
import appcontext.AppContextHolder

object UserUtils {
    @Volatile
    @JvmField
    var unlockedCache : Boolean? = null

    @JvmStatic
    fun isPrimaryUser(): Boolean {
        // Without a UserManager the user is taken to be primary.
        val userManager = AppContextHolder.getAppContext().getSystemService(Context.USER_SERVICE) as? UserManager ?: return true
        val isPrimary = userManager.isSystemUser
        CommonUtils.logDebug("UserUtils", "isPrimaryUser: $isPrimary")
        return isPrimary
    }

    @JvmStatic
    fun isUserUnlocked(context: Context?) : Boolean {
        kotlin.runCatching {
            // Once true is cached, later calls skip the query. A false or null result is queried
            // again on every call.
            if (unlockedCache != true) {
                unlockedCache = (context?.getSystemService(Context.USER_SERVICE) as? UserManager)?.isUserUnlocked
                CommonUtils.logInfo("UserUtils", "isUserUnlocked isUnlocked = $unlockedCache")
            }
        }.onFailure { e ->
            CommonUtils.logError("UserUtils", "e = $e")
        }
        // A null context, a missing service or a caught exception leaves null, which is returned
        // as false.
        return unlockedCache ?: false
    }
}
