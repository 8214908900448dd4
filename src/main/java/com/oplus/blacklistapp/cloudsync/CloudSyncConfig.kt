package com.oplus.blacklistapp.cloudsync

import android.provider.Settings
import appcontext.AppContextHolder

/**
 * The app's identity at the cloud, account and push services. The servers are global settings:
 * "blacklist_account_host" (host[:port], asked over HTTPS) and "blacklist_cloud_host" (a base URL,
 * such as http://127.0.0.1:8080/); with none set, nothing is asked.
 */
object CloudSyncConfig {
    private const val APP_ID = "com.oplus.blacklistapp"

    private fun setting(name: String): String =
        Settings.Global.getString(AppContextHolder.context.contentResolver, name) ?: ""

    /** The account server. */
    fun getHost(): String = setting("blacklist_account_host")

    fun getAppId(): String = APP_ID

    /** The app's key and secret at the push service. */
    fun getClientId(): String = APP_ID

    fun getClientSecret(): String = ""

    /** The app's id and package id at the cloud. */
    fun getProductKey(): String = APP_ID

    fun getPublicKey(): String = APP_ID

    /** The cloud server. */
    fun getDomain(): String = setting("blacklist_cloud_host")

    fun getRegions(): ArrayList<String>? = null

    fun isTestEnvironment(): Boolean = false
}
