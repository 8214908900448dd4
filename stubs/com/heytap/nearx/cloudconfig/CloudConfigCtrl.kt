// Stand-in for the vendor cloud-config SDK: a product's config values (JSON, one per config code) are
// published on this machine (publish, or asset files the builder names) instead of fetched from the
// config server; a subscription gets the current value, then each newly published one, mapped with gson.
package com.heytap.nearx.cloudconfig

import android.content.Context
import app.cache.LogAdapter
import com.google.gson.Gson
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.net.ICloudHttpClient
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CloudConfigCtrl internal constructor(
    val productId: String,
    val env: Env,
    private val context: Context,
    private val assets: List<String>,
    private val logLevel: LogLevel,
    private val logHook: LogAdapter.LogCallback?,
    private val network: com.heytap.nearx.net.a_2?,
    internal val serviceMapper: D2.e_2?,
    internal val httpClient: ICloudHttpClient?
) {
    private val listeners = CopyOnWriteArrayList<Listener>()
    @Volatile
    private var version = versions[productId] ?: 0

    private class Listener(val code: String, val deliver: (String) -> Unit)

    /** The values of one config code: `.b(default)`, then `.c(Class)` for one entity or `.d(Class)` for a list. */
    fun C(configCode: String) = Query(configCode)

    inner class Query internal constructor(private val code: String) {
        private var default: Any? = null
        fun b(default: Any?) = apply { this.default = default }
        @Suppress("UNCHECKED_CAST")
        fun <T> c(type: Class<T>): Observable<T> = observe(code, type, default as T?)
        @Suppress("UNCHECKED_CAST")
        fun <T> d(type: Class<T>): Observable<List<T>> =
            observe(code, com.google.gson.reflect.TypeToken.getParameterized(List::class.java, type).type, default as List<T>?)
    }

    /** A service whose methods each give an Observable of the config code's value, typed as declared. */
    fun <T> v(service: Class<T>, configCode: String, type: Int): T = service.cast(
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, _ ->
            val valueType = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
            val isList = valueType is ParameterizedType && valueType.rawType == List::class.java
            observe(configCode, valueType, if (isList) emptyList<Any>() else null)
        })

    /** Checks for an update: hands the published values to the subscribers again; false when offline or none. */
    fun q(): Boolean {
        if (network?.a() == false) return false
        val found = listeners.filter { value(it.code) != null }
        found.forEach { it.deliver(value(it.code)!!) }
        log("checkUpdate $productId: ${found.size} values")
        return found.isNotEmpty()
    }

    /** The product and the version of its values. */
    fun Z(): Pair<String, Int>? = Pair(productId, version)

    /** The server told a newer version: check for it. */
    fun T(version: Int) {
        if (version > this.version) {
            this.version = version
            q()
        }
    }

    /** Destroys the controller: its subscriptions get nothing more. */
    fun x() {
        listeners.clear()
        live.remove(this)
    }

    /** The product and its config version, as sent in request headers. */
    fun productVersion(): Pair<String, Int> = Pair(productId, version)

    fun updateConfigVersion(version: Int) = T(version)

    /** A service whose config code comes from the builder's key mapper. */
    fun <T> create(service: Class<T>): T = v(service, serviceMapper?.a(service)?.first.orEmpty(), 0)

    fun <T> u(service: Class<T>): T = create(service)

    private fun value(code: String): String? = values["$productId/$code"] ?: assets.firstNotNullOfOrNull { path ->
        runCatching { JSONObject(context.assets.open(path).bufferedReader().use { it.readText() }).opt(code)?.toString() }.getOrNull()
    }

    private fun <T> observe(code: String, type: Type, default: T?): Observable<T> = Observable({ scheduler: Scheduler?, onNext: (T) -> Unit, onError: (Throwable) -> Unit ->
        val deliver: (String?) -> Unit = { json ->
            val task = Runnable {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val result = if (json == null) default else gson.fromJson<Any>(json, type) as T
                    if (result != null) onNext(result)
                } catch (e: Exception) {
                    onError(e)
                }
            }
            if (scheduler != null) scheduler.run(task) else task.run()
        }
        val listener = Listener(code) { deliver(it) }
        listeners.add(listener)
        deliver(value(code))
        com.heytap.nearx.cloudconfig.observable.a_2 { listeners.remove(listener) }
    })

    private fun log(msg: String) {
        if (logLevel != LogLevel.LEVEL_NONE) logHook?.debug("CloudConfig", msg, null)
    }

    class Builder {
        private var env = Env.RELEASE
        private var logLevel = LogLevel.LEVEL_NONE
        private var logHook: LogAdapter.LogCallback? = null
        private var productId = ""
        private var assets = listOf<String>()
        private var network: com.heytap.nearx.net.a_2? = null
        private var mapper: D2.e_2? = null
        private var client: ICloudHttpClient? = null

        fun a(env: Env) = apply { this.env = env }
        fun i(level: LogLevel) = apply { logLevel = level }
        fun h(hook: LogAdapter.LogCallback) = apply { logHook = hook }
        fun l(productId: String) = apply { this.productId = productId }
        fun b(provider: d_2) = this
        fun e(mapper: D2.e_2, vararg services: Class<*>) = apply { this.mapper = mapper }
        fun m(device: com.heytap.nearx.cloudconfig.device.a_2) = this
        fun g(vararg assetPaths: String) = apply { assets = assetPaths.toList() }
        fun o(policy: F2.a_2) = this
        fun k(network: com.heytap.nearx.net.a_2) = apply { this.network = network }
        fun n(client: ICloudHttpClient) = apply { this.client = client }
        fun c(context: Context) = CloudConfigCtrl(productId, env, context, assets, logLevel, logHook, network, mapper, client)
            .also { live.add(it) }

        // the same builder under the names the network SDK calls
        fun productId(productId: String) = l(productId)
        fun setProvider(provider: DefaultProvider) = b(provider)
        fun apiEnv(env: Env) = a(env)
        fun logLevel(level: LogLevel) = i(level)
        fun setBuildInfo(info: com.heytap.nearx.cloudconfig.device.ApkBuildInfo) = this
        fun statisticHandler(sink: D2.StatEventSink, sampleRatio: Int) = this
        fun logHook(sink: D2.ErrorLogSink) = this
        fun httpClient(client: ICloudHttpClient) = n(client)
        fun networkCallback(network: com.heytap.nearx.net.NetworkCallback) = k(network)
        fun defaultConfigs(mapper: D2.ServiceKeyProvider, vararg services: Class<*>) = e(mapper, *services)
        fun build(context: Context) = c(context)
    }

    companion object {
        private val gson = Gson()
        private val values = ConcurrentHashMap<String, String>()
        private val versions = ConcurrentHashMap<String, Int>()
        private val live = CopyOnWriteArrayList<CloudConfigCtrl>()

        @JvmStatic
        fun a_2() = Builder()

        /** Publishes a config code's value (JSON) for a product, as the config server would; subscribers get it. */
        @JvmStatic
        fun publish(productId: String, configCode: String, json: String) {
            values["$productId/$configCode"] = json
            val version = versions.merge(productId, 1, Int::plus)!!
            live.filter { it.productId == productId }.forEach { ctrl ->
                ctrl.version = version
                ctrl.log("publish $productId/$configCode v$version")
                ctrl.listeners.filter { it.code == configCode }.forEach { it.deliver(json) }
            }
        }
    }
}
