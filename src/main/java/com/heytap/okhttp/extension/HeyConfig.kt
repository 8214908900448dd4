/*
 * Collects an app's network-extension settings through a fluent Builder. Only the app id, HTTP-DNS
 * config, environment and log level come from the builder; every other field has a fixed value.
 * build copies the builder's current values, so one builder can make several configs.
 */
package com.heytap.okhttp.extension

import config.IPv6Config
import config.AppTraceConfig
import android.content.Context
import app.cache.LogAdapter
import api.UnexpectedCallback
import com.heytap.common.LogLevel
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.http.detector.DetectListener
import com.heytap.nearx.taphttp.statitics.StatConfig
import java.util.concurrent.ExecutorService

/**
 * What the network extension installs on a client: the app id (also the cloud-config product),
 * HTTP-DNS, the environment and log level; tracing, the IP switcher and statistics are on and
 * follow cloud config.
 */
class HeyConfig private constructor(builder: Builder, val context: Context) {
    val appId: String = builder.appId
    /**
     * The cloud-config product is always the app id.
     */
    val cloudProductId: String = builder.appId
    val httpDnsConfig: HttpDnsConfig = builder.httpDnsConfig
    val apiEnv: ApiEnv = builder.apiEnv
    val logLevel: LogLevel = builder.logLevel
    val logHook: LogAdapter.LogCallback? = null
    val heyTapId: String? = null
    val allUseGlsbKey = false
    val statConfig = StatConfig()
    val threadPool: ExecutorService? = null
    val iPv6Config = IPv6Config()
    val appTraceConfig = AppTraceConfig()
    val extDnsConf = AllnetDnsConfig()
    val defUserAgent: String? = null
    val unexpectedCallback: UnexpectedCallback? = null
    val enableNetDetect = false
    val detectListener: DetectListener? = null
    val enableCollector = false
    /**
     * This is the HTTP-DNS region in upper case: "cn" gives "CN".
     */
    val cloudRegion: String = builder.httpDnsConfig.regionUpper
    val channelId = ""
    val builderNum = ""

    override fun toString() = "HeyConfig(appId=$appId, env=$apiEnv, httpDns=${httpDnsConfig.enableHttpDns}, region=$cloudRegion)"

    class Builder {
        internal var appId = ""
        /**
         * Until useHttpDns is called, HTTP-DNS is off and the region and app version are empty.
         */
        internal var httpDnsConfig = HttpDnsConfig(false, "", "", false)
        /**
         * Without setEnv, the release environment is used.
         */
        internal var apiEnv = ApiEnv.RELEASE
        internal var logLevel = LogLevel.LEVEL_NONE

        fun setAppId(appId: String) = apply { this.appId = appId }

        fun useHttpDns(config: HttpDnsConfig) = apply { httpDnsConfig = config }

        fun setEnv(env: ApiEnv) = apply { apiEnv = env }

        fun setLogLevel(level: LogLevel) = apply { logLevel = level }

        /**
         * Keeps the application context rather than the one passed in, which may be an Activity.
         */
        fun build(context: Context): HeyConfig = HeyConfig(this, context.applicationContext)
    }
}
