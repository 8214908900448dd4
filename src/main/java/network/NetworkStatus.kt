/*
 * Checks connectivity through ConnectivityManager, using RuntimeEnvironment's context.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

/** Whether a network is up; taken as up before the context is known. */
object NetworkStatus {
    /**
     * activeNetworkInfo is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    fun isAvailable(): Boolean {
        val manager = RuntimeEnvironment.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        // No active network, or one that is not connected, counts as down.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
