/*
 * Forwards account state changes to CloudSyncManager for each module in the set. An account change
 * stops each module's sync, and a login passes the account's ssoid to each module. A logout stops
 * sync with the logout info, then records a statistics step. Other states are only logged.
 */
package com.oplus.framework.sync

import android.content.Context
import com.oplus.foundation.account.AccountStateListener
import com.oplus.foundation.cloudsync.SyncLogger

/**
 * @description 云同步模块自己的账号监听器
 */
class SyncAccountStateListener(val context: Context, val modules: Set<String>) :
    AccountStateListener {
    override fun onAccountStateChanged(state: AccountStateListener.AccountState) {
        // An empty module set ignores every state, including the debug log for unhandled ones.
        if (modules.isEmpty()) {
            return
        }
        when (state.getState()) {
            AccountStateListener.State.ACCOUNT_CHANGE -> modules.forEach { module ->
                CloudSyncManager.instance.stopSyncOnAccountChange(
                    module
                )
            }

            AccountStateListener.State.LOGIN -> if (state is AccountStateListener.LoginState) {
                // A null ssoid notifies no module; otherwise the ssoid is passed as the token
                // argument.
                state.getAccount().userInfo.ssoid?.let { token ->
                    modules.forEach { module ->
                        CloudSyncManager.instance.onAccountLogin(
                            module,
                            token
                        )
                    }
                }
            }

            // The type check guards getLogoutInfo; a LOGOUT state of another type does nothing.
            AccountStateListener.State.LOGOUT -> if (state is AccountStateListener.LogoutState) {
                modules.forEach { module ->
                    CloudSyncManager.instance.stopSync(
                        module,
                        true,
                        state.getLogoutInfo(),
                        false
                    )
                }
                // Recorded once per logout, after all modules have been asked to stop.
                StatisticsUtils.trackSyncStep(context, "stopSync accountLogout")
            }

            else -> SyncLogger.logDebug(

                "SyncAccountStateListener",
                "onAccountStateChanged state:$state"
            )
        }
    }
}
