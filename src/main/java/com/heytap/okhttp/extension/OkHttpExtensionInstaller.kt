/*
 * Builds a HeyCenter from a HeyConfig by registering shared services and components, wiring
 * tracing into the OkHttp builder, and starting HttpDns when it is enabled. Setup that needs
 * remote cloud configuration is queued on the executor as PostInitTask. That task calls
 * createCloudConfig to build a CloudConfigCtrl, then binds IPv6 switching, trace settings, network
 * detection, retry and GSLB logic to it. createCloudConfig also hooks the controller into the
 * center's header traffic, so outgoing requests carry the local config version and responses can
 * raise it. The private adapter classes at the end turn center services into the callback types
 * the cloud config builder expects.
 */
package com.heytap.okhttp.extension

import android.content.Context
import android.content.SharedPreferences

import D2.ErrorLogSink
import D2.ServiceKeyProvider
import D2.StatEventSink

import task.PendingTaskRunner

import config.IPv6Config

import api.DefaultWhiteListChecker

import app.cache.LogAdapter

import network.RuntimeEnvironment

import config.AppTraceConfig
import tracing.AppTraceHandler

import api.ApkInfoProvider
import api.DeviceInfoProvider
import api.GslbListener
import api.HeaderListener
import api.HttpDnsListener
import api.RequestHandler
import api.UnexpectedCallback
import api.UnexpectedCallbackBinder
import api.UserAgentBinder
import api.WhiteListChecker

import com.heytap.common.LogLevel
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.manager.ProcessProperties
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.EnvUtil
import com.heytap.httpdns.env.EnvVariant
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.ipswitcher.config.HostService as IPSwitcherConfigService
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.DefaultProvider
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.http.detector.DetectListener
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.NetRequest
import com.heytap.nearx.net.NetResponse
import com.heytap.nearx.net.NetworkCallback
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatConfig
import com.heytap.nearx.taphttp.statitics.TrackException
import com.heytap.okhttp.TraceSettingCache
import com.heytap.okhttp.extension.gslbconfig.GslbConfigService
import com.heytap.okhttp.extension.gslbconfig.GslbLogicCache
import com.heytap.okhttp.extension.request.OKHttpRequestHandler
import com.heytap.okhttp.extension.retry.RetryConfig as RetryConfigService
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.retry.RetryLogicCache
import com.heytap.okhttp.extension.util.HttpDetector
import com.heytap.okhttp.trace.TraceInterceptor
import com.heytap.okhttp.trace.TraceConfigService

import util.IndexUtil
import network.NetworkStatus

import java.util.concurrent.ExecutorService

import okhttp3.OkHttpClient

/**
 * Installs extension-layer OkHttp components on top of NearX core.
 */
object OkHttpExtensionInstaller {
    /**
     * Config keys that ServiceKeyResolver returns: gslbKey for GslbConfigService and retryUrlKey
     * for RetryConfigService.
     */
    @JvmField
    val gslbKey: String = "GSLB"

    @JvmField
    val retryUrlKey: String = "RetryUrl"

    @JvmField
    val httpDnsKey: String = "Httpdns"

    /**
     * Returns null without side effects when config is null. Otherwise the center is built
     * synchronously and cloud-config-dependent setup runs later on the executor, so the returned
     * center may not yet have RetryLogic, GSLB or detector components registered.
     */
    fun createCenter(
        clientBuilder: OkHttpClient.Builder,
        config: HeyConfig?
    ): HeyCenter? {
        if (config == null) {
            return null
        }

        // A null context fails fast with IllegalArgumentException before any service is added.
        require(config.context != null) { "ensure you have set correct application Context !!" }

        // The log hook, when given, is attached before the adapter is shared with the center and
        // with every task below.
        val logAdapter =
            LogAdapter(config.logLevel).apply {
                config.logHook?.let { setLogHook(it) }
            }

        val center =
            HeyCenter(
                config.context,
                logAdapter
            )
        logAdapter.log("NetCenter init", "config is $config")

        // addService is called on the HeyCenter type rather than on this instance, and
        // newCloudConfigBuilder later looks up this RequestHandler the same way.
        HeyCenter.addService(WhiteListChecker::class.java, DefaultWhiteListChecker())
        HeyCenter.addService(RequestHandler::class.java, OKHttpRequestHandler(null))
        HeyCenter.addService(
            ApkInfoProvider::class.java,
            ApkInfo(config.context, logAdapter)
        )

        val deviceInfoProvider =
            DeviceInfo(
                config.context,
                logAdapter,
                IndexUtil.toNonNullString(config.heyTapId),
                config.allUseGlsbKey
            )
        center.regComponent(DeviceInfoProvider::class.java, deviceInfoProvider)

        // An empty appId yields an empty suffix, while appId "news" yields "_news", which keeps
        // HttpDns storage apart per app id.
        val configSuffix =
            if (config.appId.isEmpty()) {
                config.appId
            } else {
                "_${config.appId}"
            }

        val processProperties = ProcessProperties(config.context, logAdapter, config.appId)
        // One private preference file, named per process, is shared by stats, HttpDnsCore and the
        // HttpDns init task.
        val preferences = config.context.getSharedPreferences(processProperties.spConfigName(), Context.MODE_PRIVATE)

        val httpDnsDao =
            HttpDnsDao.getInstance(
                config.context,
                center.logger,
                processProperties.processName(),
                configSuffix
            )

        // The stat helper is registered only when stats are enabled, using the same device info
        // component registered above.
        if (config.statConfig.isEnabled()) {
            center.regComponent(
                HttpStatHelper::class.java,
                HttpStatHelper(center, config.statConfig, preferences, deviceInfoProvider)
            )
        }

        // The caller's pool is preferred. The same executor runs both init tasks and is also
        // handed to HttpDnsCore.
        val executorService = config.threadPool ?: HeyCenter.defaultThreadPool()
        // Interceptors are registered now when IPv6 is enabled, but the switcher only receives its
        // cloud config later in PostInitTask.
        val ipSwitcher = IpSwitcher.create().apply {
            if (config.iPv6Config.isEnabled()) {
                registerInterceptors(center)
            }
        }

        // Any trace interceptor already on the builder is replaced by a fresh one
        val appTraceStore =
            if (config.appTraceConfig.isEnabled() && config.cloudProductId.isNotBlank()) {
                // Tracing needs both its switch and a non-blank product id, since the trace store
                // is looked up by product id. The same store is later bound to cloud config in
                // PostInitTask.
                AppTraceHandler(TraceSettingCache.getStore(config.cloudProductId, logAdapter)).also {
                    clientBuilder.interceptors().removeAll { interceptor -> interceptor is TraceInterceptor }
                    clientBuilder.addInterceptor(TraceInterceptor(logAdapter, it))
                }
            } else {
                null
            }

        val httpDnsConfig = config.httpDnsConfig

        // HttpDnsCore is built when either HttpDns or the external DNS config is enabled. The env
        // variant takes the region upper-cased.
        if (httpDnsConfig.getEnableHttpDns() || config.extDnsConf.isEnabled()) {
            val httpDnsCore =
                HttpDnsCore(
                    center,
                    EnvVariant(config.apiEnv, httpDnsConfig.getRegionUpper()),
                    httpDnsConfig,
                    config.extDnsConf,
                    httpDnsDao,
                    preferences,
                    appTraceStore,
                    executorService
                )

            // Runtime setup and the white list refresh run off the calling thread. The core is
            // registered right after queuing, so it can be looked up before that refresh has
            // finished.
            executorService.execute(
                HttpDnsInitTask(
                    httpDnsCore,
                    config,
                    center,
                    httpDnsDao,
                    preferences,
                    appTraceStore,
                    executorService,
                    logAdapter
                )
            )
            center.regComponent(HttpDnsListener::class.java, httpDnsCore)
        }

        // Queued after the HttpDns task on the same executor; whether it waits for that task to
        // finish depends on the pool.
        executorService.execute(PostInitTask(config, center, ipSwitcher, logAdapter))

        // Both a null and an empty user agent fall back to the fixed okhttp string, which is also
        // sent in the GSLB-OKHTTP header.
        if (config.defUserAgent.isNullOrEmpty()) {
            UserAgentBinder.setUserAgent(center, "okhttp/4.9.3.6")
        } else {
            UserAgentBinder.setUserAgent(center, config.defUserAgent)
        }

        config.unexpectedCallback?.let {
            UnexpectedCallbackBinder.setUnexpectedCallback(center, it)
        }

        // Pending work runs only if the network is available at the moment the center is created.
        if (NetworkStatus.isAvailable()) {
            if (PendingTaskRunner.hasPending()) {
                PendingTaskRunner.runPending()
            }
        }

        return center
    }

    /**
     * Initializes the runtime environment first, then refreshes the HttpDns white list only if the
     * network is reachable when the task runs.
     */
    private class HttpDnsInitTask(
        private val core: HttpDnsCore,
        private val config: HeyConfig,
        private val center: HeyCenter,
        private val dao: HttpDnsDao,
        private val preferences: SharedPreferences,
        private val traceHandler: AppTraceHandler?,
        private val service: ExecutorService,
        private val logAdapter: LogAdapter
    ) : Runnable {
        override fun run() {
            RuntimeEnvironment.init(config.context, logAdapter)
            if (NetworkStatus.isAvailable()) {
                core.refreshWhiteList()
            }
        }
    }

    /**
     * Builds the cloud config and binds each feature to it, with every feature step checking its
     * own switch. A blank cloudProductId makes createCloudConfig return null.
     */
    private class PostInitTask(
        private val config: HeyConfig,
        private val center: HeyCenter,
        private val ipSwitcher: IpSwitcher,
        private val logAdapter: LogAdapter
    ) : Runnable {
        override fun run() {
            val cloudConfig = createCloudConfig(center, config)
            if (config.iPv6Config.isEnabled() && cloudConfig != null) {
                ipSwitcher.initialize(cloudConfig, center, config.cloudProductId)
            }

            if (config.appTraceConfig.isEnabled() && cloudConfig != null) {
                TraceSettingCache
                    .getStore(config.cloudProductId, logAdapter)
                    .bindCloudConfig(cloudConfig)
            }

            if (config.enableNetDetect)
                // runCatching swallows any failure here, including the null assertion when no
                // cloud config was built, in which case detection is simply not registered.
                runCatching {
                    val manager =
                        HttpDetector
                            .getOrCreateManager(
                                config.context,
                                config.cloudProductId,
                                cloudConfig!!
                            )
                    center.regComponent(NetworkDetectorManager::class.java, manager)

                    config.detectListener?.let {
                        center.regComponent(DetectListener::class.java, it)
                    }
                }

            // Retry logic is shared per product id through RetryLogicCache, registered on the
            // center, and then subscribed to the cloud config.
            if (config.cloudProductId.isNotBlank()) {
                RetryLogicCache
                    .getOrCreateLogic(config.cloudProductId)
                    .also {
                        center.regComponent(RetryLogic::class.java, it)
                    }.observeCloudConfig(cloudConfig!!)
            }

            // GSLB logic is likewise cached per product id and bound to the cloud config together
            // with the center.
            if (config.cloudProductId.isNotBlank()) {
                val gslbLogic = GslbLogicCache.getOrCreateLogic(config.cloudProductId)
                gslbLogic.bindCloudConfig(cloudConfig!!, center)
            }

            // Exception tracking is switched separately from the stats check made in createCenter.
            if (config.enableCollector) {
                TrackException.init(config.context, HttpStatHelper.APP_CODE)
            }
        }
    }

    /**
     * Returns null for a blank product id. Otherwise the builder gets default config classes keyed
     * by ServiceKeyResolver, and the built controller is attached to the center as a response
     * header listener and a request header provider. As a result, each request advertises the
     * local config version and responses can update it.
     */
    fun createCloudConfig(
        center: HeyCenter,
        config: HeyConfig
    ): CloudConfigCtrl? {
        val iPv6Config = config.iPv6Config
        val appTraceConfig = config.appTraceConfig
        val statConfig = config.statConfig
        val apiEnv = config.apiEnv
        val cloudProductId = config.cloudProductId
        val cloudRegion = config.cloudRegion
        val logLevel = config.logLevel
        val channel = config.channelId
        val hotaVersion = config.builderNum
        val context = center.context

        return if (cloudProductId.isBlank()) {
            null
        } else {
            newCloudConfigBuilder(
                cloudProductId = cloudProductId,
                cloudRegion = cloudRegion,
                apiEnv = apiEnv,
                channel = channel,
                hotaVersion = hotaVersion,
                logLevel = logLevel,
                center = center,
                configStatConfig = statConfig
            ).also {
                // The four service classes are passed along with the resolver that supplies each
                // one's config key.
                it.defaultConfigs(
                    ServiceKeyResolver(iPv6Config, appTraceConfig),
                    IPSwitcherConfigService::class.java,
                    TraceConfigService::class.java,
                    RetryConfigService::class.java,
                    GslbConfigService::class.java
                )
            }.build(context)
        }?.apply {
            center.addResponseHeaderListener(ConfVersionListener(this, center, cloudProductId))
            center.addRequestHeaderProvider(RequestHeaderProvider(this))
        }
    }

    fun newCloudConfigBuilder(
        cloudProductId: String,
        cloudRegion: String,
        apiEnv: ApiEnv,
        channel: String,
        hotaVersion: String,
        logLevel: LogLevel,
        center: HeyCenter,
        configStatConfig: StatConfig
    ): CloudConfigCtrl.Builder {
        // The cast fails if no RequestHandler service exists. createCenter adds one before queuing
        // PostInitTask, which is the caller here.
        val httpClient =
            CloudHttpClientAdapter(
                HeyCenter.getService(RequestHandler::class.java) as RequestHandler
            )

        return CloudConfigCtrl
            .Builder()
            .productId(cloudProductId)
            .setProvider(DefaultProvider())
            .apiEnv(if (EnvUtil.isTestEnv(apiEnv)) Env.TEST else Env.RELEASE)
            .logLevel(logLevel)
            .setBuildInfo(ApkBuildInfo(channel, hotaVersion, cloudRegion))
            .statisticHandler(StatEventReporter(configStatConfig), configStatConfig.sampleRatio())
            .logHook(ErrorLogForwarder(center))
            .httpClient(httpClient)
            .networkCallback(NetworkAvailability())
    }
}

/**
 * Routes cloud config HTTP requests through the registered RequestHandler.
 */
private class CloudHttpClientAdapter(
    private val requestHandler: RequestHandler
) : ICloudHttpClient {
    override fun sendRequest(request: NetRequest): NetResponse = requestHandler.doRequest(request)
}

/**
 * Forwards custom events to the app's stat handler and drops them when none is set.
 */
private class StatEventReporter(
    private val statConfig: StatConfig
) : StatEventSink {
    override fun recordCustomEvent(
        context: Context,
        version: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        statConfig.statHandler()?.recordCustomEvent(context, version, categoryId, eventId, map)
    }
}

/**
 * Reports cloud config errors to the center's UnexpectedCallback component, if one has been bound.
 */
private class ErrorLogForwarder(
    private val center: HeyCenter
) : ErrorLogSink {
    override fun onError(
        msg: String,
        throwable: Throwable
    ) {
        center.getComponent(UnexpectedCallback::class.java)?.onUnexpectedException(msg, throwable)
    }
}

/**
 * Lets the cloud config module check connectivity through NetworkStatus.
 */
private class NetworkAvailability : NetworkCallback {
    override fun isNetworkAvailable(): Boolean = NetworkStatus.isAvailable()
}

private class ServiceKeyResolver(
    private val ipv6Config: IPv6Config,
    private val appTraceConfig: AppTraceConfig
) : ServiceKeyProvider {
    /**
     * Each of the four known services maps to its config key paired with -1. Any other class falls
     * to the else branch.
     */
    override fun resolveKey(service: Class<*>): Pair<String, Int> =
        when (service) {
            IPSwitcherConfigService::class.java -> ipv6Config.configCode() to -1
            TraceConfigService::class.java -> appTraceConfig.configCode() to -1
            RetryConfigService::class.java -> OkHttpExtensionInstaller.retryUrlKey to -1
            GslbConfigService::class.java -> OkHttpExtensionInstaller.gslbKey to -1
            else -> "" to -1
        }
}

private class RequestHeaderProvider(
    private val ctrl: CloudConfigCtrl
) : HeaderListener {
    /**
     * Built on every request from the controller's product id and version joined by a colon, so
     * product "p1" at version 7 gives "p1:7", plus the fixed client string.
     */
    override fun requestHeaders(url: String): Map<String, String> {
        val pair = ctrl.productVersion()

        return mapOf(
            Pair("TAP-APP-CONF-VER", IndexUtil.toNonNullString("${pair.first}:${pair.second}")),
            Pair("GSLB-OKHTTP", "okhttp/4.9.3.6")
        )
    }
}

/**
 * Reads the config version the server reports in a response header and pushes it into the
 * controller.
 */
private class ConfVersionListener(
    private val ctrl: CloudConfigCtrl,
    private val center: HeyCenter,
    private val cloudProductId: String
) : GslbListener {
    override fun onResponseHeaders(
        url: String,
        headerGet: (name: String) -> String?
    ) {
        // Header value has the form "productId:version"
        headerGet("TAP-APP-CONF-VER")?.let { confVer ->
            val strings = confVer.split(":")
            // A value without a colon is ignored, while "p1:7:x" still yields product "p1" and
            // version text "7".
            if (strings.size >= 2) {
                val productId = strings.first()
                // A non-numeric version part becomes null before toNonNullInt converts it.
                val confVersion = IndexUtil.toNonNullInt(strings[1].toIntOrNull())

                // Headers that report another product id are ignored, so only this controller's
                // own version is updated.
                if (productId == cloudProductId) {
                    ctrl.updateConfigVersion(confVersion)
                }
            }
        }
    }
}
