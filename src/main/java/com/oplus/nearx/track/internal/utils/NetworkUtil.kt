package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The network the device uses now: "WIFI", "MOBILE", "ETHERNET", or "" when none. */
class NetworkUtil private constructor() {
    fun getAccess(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return ""
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> ""
        }
    }

    companion object {
        private val instance = NetworkUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
