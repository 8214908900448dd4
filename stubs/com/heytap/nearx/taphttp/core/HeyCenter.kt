// Stand-in for the vendor network SDK's core: a registry of services (per process) and components
// (per center), the DNS lookup interceptor chain, request-header providers, response-header
// listeners and the fan-out of call events to the registered reporters.
package com.heytap.nearx.taphttp.core

import android.content.Context
import app.cache.LogAdapter
import api.GslbListener
import api.HeaderListener
import com.heytap.common.Event
import com.heytap.common.bean.DnsType
import dns.Request
import dns.Response
import event.EventContext
import event.EventReporter
import interceptor.Interceptor
import okhttp3.HttpUrl
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HeyCenter(val context: Context, val logger: LogAdapter) {
    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val lookupInterceptors = CopyOnWriteArrayList<Interceptor>()
    private val reporters = CopyOnWriteArrayList<EventReporter>()

    val headerProviders = CopyOnWriteArrayList<HeaderListener>()
    val responseListeners = CopyOnWriteArrayList<GslbListener>()

    /** Every registered reporter hears each event. */
    val statContext: EventReporter = object : EventReporter {
        override fun report(event: Event, context: EventContext, vararg obj: Any?) {
            reporters.forEach { it.report(event, context, *obj) }
        }
    }

    fun <T> regComponent(type: Class<T>, component: T) {
        components[type] = component as Any
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getComponent(type: Class<T>): T? = components[type] as T?

    fun <T> get(type: Class<T>): T? = getComponent(type)

    fun <T> g(type: Class<T>): T? = getComponent(type)

    fun h(): Context = context

    fun getLogAdapter(): LogAdapter = logger

    fun i(): LogAdapter = logger

    /** Registers a reporter of call events. */
    fun p(reporter: EventReporter) {
        reporters.add(reporter)
    }

    fun addLookupInterceptor(interceptor: Interceptor) {
        lookupInterceptors.add(interceptor)
    }

    fun c(interceptor: Interceptor) = addLookupInterceptor(interceptor)

    fun addRequestHeaderProvider(provider: HeaderListener) {
        headerProviders.add(provider)
    }

    fun addRequestHeaderHandler(provider: HeaderListener) = addRequestHeaderProvider(provider)

    fun addResponseHeaderListener(listener: GslbListener) {
        responseListeners.add(listener)
    }

    fun addResponseHeaderInterceptor(listener: GslbListener) = addResponseHeaderListener(listener)

    /** Runs the lookup interceptors in the order they were added; the fallback answers at the end. */
    fun lookup(host: String, port: Int, secure: Boolean, url: String, fallback: (String) -> List<IpInfo>): List<IpInfo>? {
        val httpUrl = HttpUrl.Builder().scheme(if (secure) "https" else "http").host(host).port(port).build()
        return Chain(0, fallback).proceed(Request(httpUrl, DnsType.TYPE_LOCAL.value)).ips()
    }

    fun lookup(host: String, dnsType: Int, fallback: (String) -> List<IpInfo>): List<IpInfo>? =
        Chain(0, fallback).proceed(Request(HttpUrl.Builder().scheme("http").host(host).build(), dnsType)).ips()

    private inner class Chain(private val index: Int, private val fallback: (String) -> List<IpInfo>) : Interceptor.Chain {
        private var current: Request? = null

        override fun request(): Request = current!!

        override fun proceed(request: Request): Response {
            current = request
            return if (index < lookupInterceptors.size) {
                lookupInterceptors[index].intercept(Chain(index + 1, fallback).also { it.current = request })
            } else {
                Response(fallback(request.url.host).toMutableList())
            }
        }
    }

    companion object {
        private val services = ConcurrentHashMap<Class<*>, Any>()
        /** The SDK's background thread: start-up work runs there in order. */
        private val pool: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
        private val io: ExecutorService by lazy { Executors.newCachedThreadPool() }

        @JvmStatic
        fun <T> addService(type: Class<T>, service: T) {
            services[type] = service as Any
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> getService(type: Class<T>): T? = services[type] as T?

        @JvmStatic
        fun defaultThreadPool(): ExecutorService = pool

        @JvmStatic
        fun ioExecutor(): ExecutorService = io
    }
}
