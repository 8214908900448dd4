/*
 * onLogin carries the account, which may be null; onRejectRefresh reports a refused refresh.
 */
package cloudaccount

/** The answer to a sign-in refresh. */
interface CloudSyncCallback {
    fun onLogin(accountId: String?)

    fun onRejectRefresh()
}
