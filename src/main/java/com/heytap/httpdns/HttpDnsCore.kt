/*
 * Wires the DNS stack together and feeds connection results back into it. The constructor builds a
 * shared DeviceResource, a ServerHostManager and DomainWhiteLogic. Only when HTTP DNS or the
 * allnet resolver is enabled does it also build a DnsCombineLogic with its domain-unit and
 * IP-service companions. It then registers lookup, request-header and response-header hooks on the
 * HeyCenter. Outgoing requests get TAP-SET and Route-Data headers, and incoming TAP-GSLB headers
 * go to the CommandHandler. Connection outcomes arrive through markIpResult, which updates IP
 * health in the DAO and may start an asynchronous re-resolve.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import api.DeviceInfoProvider
import api.GslbListener
import api.HeaderListener
import api.HttpDnsListener
import api.WhiteListChecker
import app.cache.SharedLoader
import tracing.TraceUploader
import com.heytap.common.bean.DnsType
import com.heytap.common.util.currentTime
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.command.CommandHandler
import com.heytap.httpdns.dns.DnsCombineListener
import com.heytap.httpdns.dns.DnsCombineLogic
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant as EnvVar
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.whilteList.DomainWhiteListener
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import util.IndexUtil
import java.util.concurrent.ExecutorService

/**
 * Every collaborator is built in init, so a DeviceInfoProvider component must already be
 * registered on the HeyCenter or construction throws.
 */
class HttpDnsCore(
    private val heyCenter: HeyCenter,
    private val envVar: EnvVar,
    private val httpDnsConfig: HttpDnsConfig,
    private val allnetDnsConfig: AllnetDnsConfig,
    private val dnsDao: HttpDnsDao,
    private val spConfig: SharedPreferences,
    private val traceUploader: TraceUploader?,
    private val executor: ExecutorService?
) : HttpDnsListener {
    val deviceResource: DeviceResource
    var serverHostManager: ServerHostManager
        private set
    internal val domainWhiteLogic: DomainWhiteLogic

    /**
     * Stays null when both enableHttpDns and allnetDnsConfig.enable are off; callers use safe
     * calls and fall back to false or null.
     */
    var dnsCombineLogic: DnsCombineLogic? = null
        private set
    private var domainUnitLogic: DomainUnitLogic? = null
    private var dnsIpServiceLogic: DnsIPServiceLogic? = null

    /**
     * Lazy so that CommandHandler receives a fully constructed instance; it is first touched by
     * handleGslbHeaders or buildRequestHeaders.
     */
    val commandHandler: CommandHandler by lazy {
        CommandHandler(this)
    }

    init {
        // The non-null assertion makes construction fail with a NullPointerException when no
        // DeviceInfoProvider is registered.
        val deviceInfo = heyCenter.getComponent(DeviceInfoProvider::class.java)!!
        val statHelper = heyCenter.getComponent(HttpStatHelper::class.java)
        // When no executor is supplied, the HeyCenter shared IO executor is used, and the allnet
        // initialization below does the same.
        deviceResource = DeviceResource(
            heyCenter.context,
            heyCenter.logger,
            spConfig,
            deviceInfo,
            executor ?: HeyCenter.ioExecutor()
        )
        serverHostManager =
            ServerHostManager(envVar, httpDnsConfig, deviceResource, dnsDao, statHelper)

        // one client instance shared by the white list and the dns logic
        val dnsServerClient by lazy {
            // Built on first use. DnsServerHostGet reads hosts from serverHostManager, which is
            // why that manager must be assigned before this point.
            DnsServerClient(
                envVar,
                deviceResource.logger,
                traceUploader,
                DnsServerHostGet.create(envVar, serverHostManager),
                deviceResource
            )
        }
        domainWhiteLogic =
            DomainWhiteLogic(envVar, httpDnsConfig, deviceResource, dnsDao, dnsServerClient, statHelper)

        // The inner white list is loaded on the IO executor, so the constructor can return before
        // the list is populated.
        deviceResource.ioExecutor.execute {
            domainWhiteLogic.initWhiteList(
                httpDnsConfig.innerWhiteList
            )
        }

        // The white-list interceptor is added before DnsCombineListener.
        heyCenter.addLookupInterceptor(
            DomainWhiteListener(
                domainWhiteLogic,
                heyCenter.logger
            )
        )

        if (httpDnsConfig.enableHttpDns || allnetDnsConfig.enable) {

            DnsCombineLogic(
                envVar,
                httpDnsConfig,
                deviceResource,
                dnsDao,
                dnsServerClient,
                statHelper
            ).let {
                // The global allnet environment is set before the listener that may consult it is
                // registered.
                AllnetHttpDnsLogic.setEnv(envVar.env)
                heyCenter.addLookupInterceptor(
                    DnsCombineListener(
                        it,
                        heyCenter.logger,
                        httpDnsConfig.enableHttpDns,
                        allnetDnsConfig.enable,
                        allnetDnsConfig.appId
                    )
                )
                dnsCombineLogic = it
            }
            domainUnitLogic = DomainUnitLogic(
                httpDnsConfig,
                deviceResource,
                dnsDao,
                statHelper
            )
            dnsIpServiceLogic = DnsIPServiceLogic(httpDnsConfig, deviceResource, dnsDao)
        }

        // Allnet initialization depends only on allnetDnsConfig.enable, independent of
        // enableHttpDns.
        if (allnetDnsConfig.enable) {
            AllnetHttpDnsLogic.initialize(
                deviceResource.context,
                allnetDnsConfig.appKey,
                allnetDnsConfig.appSecret,
                allnetDnsConfig.region,
                executor ?: HeyCenter.ioExecutor(),
                deviceResource
            )
        }
        // Both header hooks simply delegate to the public methods below, so those methods also
        // serve direct callers.
        heyCenter.addRequestHeaderHandler(object : HeaderListener {
            override fun requestHeaders(url: String): Map<String, String> {
                return buildRequestHeaders(url)
            }
        })
        heyCenter.addResponseHeaderInterceptor(object : GslbListener {
            override fun onResponseHeaders(url: String, headerGet: (String) -> String?) {
                handleGslbHeaders(url, headerGet)
            }
        })
    }

    /**
     * Only white-listed hosts are tracked. Matching IP entries are marked good or bad, written to
     * the DAO, and a refresh may be queued.
     */
    override fun markIpResult(
        host: String,
        expectedPort: Int?,
        connIp: String,
        success: Boolean,
        errorMsg: String
    ) {
        // Only host in white list need to mark ip info
        if (!isHostEnabled(host)) {
            return
        }

        // With no combine logic or no cached info, a fresh HTTP-type AddressInfo for the device
        // carrier stands in, so the filters below run over its ipList.
        val info = dnsCombineLogic?.getAddressInfo(host)
            ?: AddressInfo(
                host,
                DnsType.TYPE_HTTP.value,
                IndexUtil.toNonNullString(deviceResource.deviceInfo.carrierName)

            )
        val carrier = deviceResource.deviceInfo.carrierName
        val dnUnitSet = IndexUtil.toNonNullString(dnsCombineLogic?.getDnUnitSet(host))
        val markedIpList = info.ipList
            .filter { it.carrier.contains(carrier) }
            .filter {
                it.inetAddressList?.map { it.hostAddress }?.contains(connIp) ?: false
            }
            .filter { expectedPort == null || expectedPort == it.port }
            .mapNotNull {
                // On success latelyIp is updated even when markSuccess returns false, but only
                // entries where it returns true are persisted. On failure markFailed is called
                // with count 1, and the entry is always persisted.
                if (success) {
                    info.latelyIp = it
                    if (it.markSuccess()) {
                        deviceResource.logger.debug("HttpDnsCore", "mark ip success:$it")
                        it
                    } else {
                        null
                    }
                } else {
                    it.markFailed(1, currentTime(), errorMsg)
                    deviceResource.logger.error("HttpDnsCore", "mark IP failed:$it")
                    it
                }
            }
        dnsDao.updateIpInfoList(markedIpList)
        // The refresh runs off the caller thread and only after a failure that left the address
        // info with no available IP.
        deviceResource.ioExecutor.execute {
            if (!info.isAddressAvailable && !success) {
                deviceResource.logger.error(
                    "HttpDnsCore",
                    "refresh dns dnSet $dnUnitSet for has not available ip info"
                )
                // With dn unit sets enabled, a refresh needs a known set: for example,
                // isEnableDnUnitSet true and an empty dnUnitSet skips it.
                if (!httpDnsConfig.isEnableDnUnitSet || dnUnitSet.isNotEmpty()) {
                    dnsCombineLogic?.refreshAddressInfo(info, false, false, false)
                }
            }
        }
    }

    override fun onAllnetResult(
        url: String,
        ip: String,
        status: Int,
        isSuccess: Boolean,
        useCache: Boolean,
        error: String
    ) {
        // Only results whose status equals the allnet DNS type are reported, and only while allnet
        // is enabled.
        if (status == DnsType.TYPE_HTTP_ALLNET.value) {
            val allnetResult = AllnetResult()
            allnetResult.useCache = useCache
            allnetResult.success = isSuccess
            allnetResult.msg = error
            if (allnetDnsConfig.enable) {
                AllnetHttpDnsLogic.reportResult(
                    allnetDnsConfig.appId,
                    url,
                    ip,
                    allnetResult
                )
            }
        }
    }

    /**
     * Returns 0 when both resolvers are off, and 1 when HTTP DNS is on and the host is
     * white-listed. Otherwise it returns the allnet mode when allnet is on and the host is not in
     * the WhiteListChecker list (a missing checker counts as not listed), and 0 in every remaining
     * case.
     */
    override fun getDnsMode(host: String): Int {
        if (!httpDnsConfig.enableHttpDns && !allnetDnsConfig.enable) {
            return 0
        }
        val whiteListChecker = HeyCenter.getService(WhiteListChecker::class.java)
        return if (httpDnsConfig.enableHttpDns && isHostEnabled(host)) {
            1
        } else if (whiteListChecker?.isInWhiteList(host) != true && allnetDnsConfig.enable) {
            AllnetHttpDnsLogic.dnsMode()
        } else {
            0
        }
    }

    /**
     * Prefetching only adds the host to the white list; no lookup is issued here.
     */
    override fun prefetch(host: String) {
        domainWhiteLogic.addWhiteDomain(host)
    }

    fun getDnUnitSet(host: String): String? {
        return dnsCombineLogic?.getDnUnitSet(host)
    }

    fun isHostEnabled(host: String): Boolean {
        return domainWhiteLogic.isInWhiteList(host)
    }

    /**
     * The two headers are handled independently; either may be absent.
     */
    fun handleGslbHeaders(url: String, headerGet: (String) -> String?) {
        headerGet("TAP-GSLB")?.let {
            commandHandler.handleCommand(url, it)
        }
        headerGet("TAP-GSLB-KEY")?.let {
            deviceResource.updateGslbKey(it)
        }
    }

    fun refreshWhiteList() {
        domainWhiteLogic.refreshIfStale()
    }

    fun isForceLocalDns(url: String): Boolean {
        // The preference key is the prefix plus the argument; buildRequestHeaders passes a bare
        // host, not a URL.
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_" + url, false)
    }

    fun buildRequestHeaders(url: String): Map<String, String> {
        val uri = Uri.parse(url)
        val host = uri.host
        // A URL without a host gets no headers at all, not even Route-Data.
        if (host.isNullOrEmpty()) {
            return emptyMap()
        }
        val headers = mutableMapOf<String, String>()
        // TAP-SET is sent empty unless a non-default unit set is known, and it is omitted entirely
        // for force-local hosts. Command headers may overwrite it, while Route-Data is written
        // last and always wins.
        if (!isForceLocalDns(host)) {
            headers["TAP-SET"] = ""
            getDnUnitSet(host)?.let {
                if (it != DomainUnitLogic.defaultDnUnitSet()) {
                    headers["TAP-SET"] = it
                }
            }
        }
        headers.putAll(commandHandler.requestHeaders(host))
        headers["Route-Data"] = buildRouteData()
        return headers
    }

    /**
     * With wait true the refresh runs on the caller thread and its result is returned. Otherwise
     * it is queued on the IO executor and false is returned at once. Without combine logic the
     * result is false.
     */
    fun refreshDns(host: String, wait: Boolean): Boolean {
        return dnsCombineLogic?.let {
            if (wait) {
                return@let it.refreshDnsHost(host, false, true, true)
            } else {
                deviceResource.ioExecutor.execute {
                    it.refreshDnsHost(host, false, true, wait)
                }
            }
            return@let false
        } ?: false
    }

    /**
     * When force is false, the network pull happens only if the last pull has expired. The
     * asynchronous path always returns false, regardless of the eventual outcome.
     */
    fun refreshWhiteListAsync(force: Boolean, wait: Boolean): Boolean {
        val refresh = {
            if (force) {
                domainWhiteLogic.refreshFromNet()
            } else {
                if (domainWhiteLogic.isPullExpired()) {
                    domainWhiteLogic.refreshFromNet()
                } else {
                    false
                }
            }
        }
        return if (wait) {
            refresh()
        } else {
            deviceResource.ioExecutor.execute(RefreshRunnable(refresh))
            false
        }
    }

    /**
     * Wraps the refresh lambda for the executor, discarding its Boolean result.
     */
    private class RefreshRunnable(
        private val refresh: () -> Boolean
    ) : Runnable {
        override fun run() {
            refresh()
        }
    }

    fun buildRouteData(): String {
        val routeTag = 1
        val routeDataPlain = listOf(
            routeTag.toString(),
            deviceResource.deviceInfo.model,
            httpDnsConfig.appVersion,
            deviceResource.deviceInfo.romVersion,
            deviceResource.deviceInfo.osVersion,
            httpDnsConfig.region,
            httpDnsConfig.aug()
        ).joinToString(separator = "\u0001")
        return Base64.encode(routeDataPlain.toByteArray(), Base64.NO_WRAP)
            .toString(charset = Charsets.UTF_8)
    }

    fun checkAndRefresh(
        host: String,
        dnUnitSet: String,
        time: Long,
        type: String,
        checkDnset: Boolean
    ): Boolean {
        // A refresh is issued only when updateDnUnitSet reports a change. A null logic or a null
        // result yields false.
        dnsCombineLogic?.updateDnUnitSet(host, dnUnitSet, time, type, checkDnset)?.let { changed ->
            if (changed) {
                return dnsCombineLogic?.refreshDnsHost(host, false, true, false) ?: false
            }
            return false
        } ?: return false
    }

    companion object {
        /**
         * Volatile together with the synchronized re-check gives double-checked creation of one
         * loader per process.
         */
        @Volatile
        private var sharedLoader: SharedLoader<String>? = null

        /**
         * The executor is used only by the call that creates the loader; later calls ignore their
         * argument.
         */
        fun obtainSharedCache(executor: ExecutorService): SharedLoader<String>? {
            if (sharedLoader == null) {
                synchronized(HttpDnsCore::class.java) {
                    if (sharedLoader == null) {
                        sharedLoader = SharedLoader.create<String>(executor)
                    }
                }
            }
            return sharedLoader
        }
    }

    fun refreshHost(host: String, wait: Boolean): Boolean {
        // Unlike refreshDns, this always calls on the caller thread, passing wait as the third
        // argument and false as the fourth.
        return dnsCombineLogic?.refreshDnsHost(host, false, wait, false) ?: false
    }
}
