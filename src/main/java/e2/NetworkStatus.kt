package e2

import android.content.Context
import android.net.ConnectivityManager
import a2.RuntimeEnvironment

/** Whether a network is up; taken as up before the context is known. */
object NetworkStatus {
    @Suppress("DEPRECATION")
    fun isAvailable(): Boolean {
        val manager = RuntimeEnvironment.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        return manager.activeNetworkInfo?.isConnected == true
    }
}
