/*
 * Robolectric tests of the cloud SDK's request pipeline against CloudStandIn, a local server that
 * unseals requests, checks their signatures and records each one. setUp points the cloud host
 * setting at that server before sync setup, signs a user in, resets process state and stores the
 * server's RSA public key, so every call comes out signed and sealed. tearDown stops the server
 * and clears the static state that the interceptors share, so one test cannot leak into the next.
 * The tests cover answers and error codes, sealing and gzip, replays on business codes, a failed
 * shared init, local limit windows, CloudRetry, and client config with speed limiting.
 */
package com.heytap.cloudkit.libcommon

import android.provider.Settings
import app.util.RsaUtil
import cloudaccount.AccountSyncUtil
import cache.CloudCacheUtil
import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudRetry
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudInitRequest
import com.heytap.cloudkit.libcommon.netrequest.bean.GetRouteAndSliceRuleRequest
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudTimeUtil
import com.heytap.cloudkit.libcommon.netrequest.interceptor.HostRedirectInterceptor
import com.heytap.cloudkit.libcommon.netrequest.interceptor.RateLimitInterceptor
import com.heytap.cloudkit.libcommon.netrequest.TapHttpControl
import com.heytap.cloudkit.libcommon.netrequest.taphttp.CloudSpeedListener
import com.heytap.cloudkit.libcommon.netrequest.taphttp.CloudTapHttpSpeedCompat
import com.heytap.cloudkit.libsync.service.CloudDataType
import com.heytap.httpdns.env.ApiEnv
import com.heytap.okhttp.extension.HeyConfig
import com.oplus.blacklistapp.FreshProcess
import com.oplus.blacklistapp.cloudsync.SyncTesting
import com.oplus.blacklistapp.cloudsync.createSyncCompatApi
import http.CloudHttpManager
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import config.CloudConfigHolder
import keyvalue.CloudKeyValueStore
import netinit.CloudRetrofitWrapper
import netservice.CloudServiceFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.http.POST
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CloudNetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These ids and secrets must match what the SDK signs with, or signOk is false for every
     * recorded request.
     */
    private val cloud = CloudStandIn("com.oplus.blacklistapp", "com.oplus.blacklistapp", "YOUR_APP_KEY", "YOUR_APP_SECRET")
    private lateinit var service: CloudCommonService

    interface PingService {
        /**
         * A maxRetryCount of 2 lets the ping survive the first connection being reset, since the
         * second accept gives a real answer.
         */
        @CloudRetry(retryTypes = ["1"], maxRetryCount = 2, retryInterval = 10)
        @POST("/test/ping/v1/public/retry")
        fun ping(): Call<CloudBaseResponse<String>>
    }

    @Before
    fun setUp() {
        // the cloud as the app reaches it: its host setting, taken when cloud sync is set up and its SDK starts
        Settings.Global.putString(app.contentResolver, "blacklist_cloud_host", cloud.start())
        // Signing in before setup is what gives calls the token-u1 token that the first test
        // checks.
        SyncTesting.signIn("u1")
        FreshProcess.reset()
        createSyncCompatApi().setup(app, false)
        AccountSyncUtil.isAutoSyncOpen()
        // With the server's public key stored under RsaUtil.KEY_PUBLIC, the SDK seals bodies that
        // CloudStandIn can open with its private key.
        CloudKeyValueStore.setString(RsaUtil.KEY_PUBLIC, cloud.publicKeyHex, CloudDataType.PUBLIC)
        service = CloudServiceFactory.create(CloudCommonService::class.java)
    }

    @After
    fun tearDown() {
        cloud.stop()
        // Clearing this static state keeps later tests' calls from being redirected, rate-limited,
        // time-shifted or force-allowed by an earlier test.
        CloudConfigHolder.setServerConfig(null)
        HostRedirectInterceptor.setRedirectHost(null)
        RateLimitInterceptor.limitMap.clear()
        CloudTimeUtil.updateTime(System.currentTimeMillis(), 0)
        CloudHeaderInterceptor.setSchrValue("")
        CloudHeaderInterceptor.setForceAllow(false)
    }

    /**
     * Makes one signed route call. CloudHttpProxy.execute reports server error codes and transport
     * failures as a response with a code instead of throwing, as the tests below rely on.
     */
    private fun route() = CloudHttpProxy.execute(service.getRouteAndSliceRule("note", "private", GetRouteAndSliceRuleRequest()))

    @Test
    fun signedCallReturnsTheParsedAnswerAndFailuresComeBackAsCodes() {
        // The SDK keeps mgc per module and data type, and sends it back as CLOUD-KIT-MAGIC on the
        // next call, which is checked below.
        cloud.answer = { """{"code":200,"mgc":"m1","data":{"oosPayload":"p1"}}""" }
        val answer = route()
        assertEquals(200, answer.code)
        assertEquals("p1", answer.data.oosPayload)
        val seen = cloud.seen.single()
        // The module "note" and the data type "private" both appear as path segments of the URL.
        assertEquals("/oos/note/v1/private/getRouteAndRenewal", seen.path)
        assertTrue(seen.signOk)
        assertEquals("com.oplus.blacklistapp", seen.header("CLOUD-KIT-APP-ID"))
        assertEquals("token-u1", seen.header("CLOUD-KIT-TOKEN"))
        assertEquals(app.packageName, seen.header("CLOUD-KIT-APP-PACKAGE"))
        assertEquals("m1", CloudCacheUtil.getMagic("note", CloudDataType.PRIVATE))

        cloud.answer = { """{"code":1001,"errmsg":"limit"}""" }
        // A non-200 business code still yields a response, with errmsg rewritten to include the
        // code.
        assertEquals("ServerError code:1001, msg limit", route().errmsg)
        assertEquals("m1", cloud.seen.last().header("CLOUD-KIT-MAGIC"))

        // With the server stopped the connection fails, which the proxy reports as NETWORK_ERROR.
        cloud.stop()
        assertEquals(CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.error, route().code)
    }

    @Test
    fun encryptedCallsTravelSealedAndLargeBodiesGzipped() {
        // This config enables gzip with a size of 100. The route call below is gzipped although
        // its plain body is only {}, so the size test is applied to the sealed envelope rather
        // than the plain body.
        cloud.answer = { """{"code":200,"data":{"gzip":{"enable":true,"size":100}}}""" }
        assertEquals(200, CloudRetrofitWrapper.requestConfig("test").code)
        cloud.answer = { """{"code":200,"data":{"oosPayload":"p1"}}""" }
        assertEquals("p1", route().data.oosPayload)

        // seen holds exactly these two requests because JUnit builds a fresh test instance, and
        // with it a fresh CloudStandIn, for each test.
        val (config, call) = cloud.seen
        assertTrue(config.encrypted && !config.gzipped && config.signOk)
        assertTrue(call.encrypted && call.gzipped && call.signOk)
        assertEquals("{}", call.body)
        // each sealed call has its own AES key, and a plain error answer passes unchanged
        assertFalse(config.key!!.contentEquals(call.key!!))
        // With status 500, CloudStandIn sends the JSON unsealed, and the SDK must pass that plain
        // error body through untouched.
        cloud.status = { 500 }
        cloud.answer = { """{"code":500,"errmsg":"busy"}""" }
        assertEquals("""{"code":500,"errmsg":"busy"}""", service.requestInit(CloudInitRequest()).execute().errorBody()!!.string())
    }

    @Test
    fun businessCodesReplayTheCallAsWritten() {
        // 301: the host in the answer is kept and the call replayed there
        cloud.answer = { if (it.header("Host")!!.startsWith("127.0.0.1")) """{"code":301,"data":"localhost"}""" else """{"code":200}""" }
        assertEquals(200, route().code)
        assertTrue(cloud.seen.last().header("Host")!!.startsWith("localhost:"))
        HostRedirectInterceptor.setRedirectHost(null)

        // 402: the clock moves to the server's time and the call is signed again
        val serverTime = System.currentTimeMillis() + 3_600_000
        // The server answers 402 with a time one hour ahead until a request's timestamp reaches
        // that time. Success therefore shows that the SDK adopted the server time and signed the
        // replay again.
        cloud.answer = { if (it.header("CLOUD-KIT-TIMESTAMP")!!.toLong() < serverTime) """{"code":402,"data":$serverTime}""" else """{"code":200}""" }
        assertEquals(200, route().code)
        assertTrue(cloud.seen.last().signOk)

        // 428: init again, then the replay carries the new session value
        cloud.answer = {
            when {
                it.path.endsWith("/init") -> """{"code":200,"data":"schr-2"}"""
                it.header("CLOUD-KIT-SCHR") == "schr-2" -> """{"code":200}"""
                else -> """{"code":428}"""
            }
        }
        assertEquals(200, route().code)
        // Only init and the replay come last; the call that first drew 428 sits earlier in seen.
        assertEquals(listOf("/basic/unicorn/sdk/v1/init", "/oos/note/v1/private/getRouteAndRenewal"), cloud.seen.takeLast(2).map { it.path })

        // 9511: the IO route is fetched again and the replay carries its headers
        val before = cloud.seen.size
        // Each request is already in seen when answer runs, so size == before + 1 matches only
        // this step's first route call, which gets 9511. The route refetch that follows gets p2
        // and d2, and the replay carrying p2 gets done, giving three requests in all.
        cloud.answer = {
            when {
                it.header("CLOUD-KIT-OOS-PAYLOAD") == "p2" -> """{"code":200,"data":{"oosPayload":"done"}}"""
                cloud.seen.size == before + 1 -> """{"code":9511}"""
                else -> """{"code":200,"data":{"oosPayload":"p2","oosDek":"d2"}}"""
            }
        }
        assertEquals("done", route().data.oosPayload)
        assertEquals("d2", cloud.seen.last().header("CLOUD-KIT-OOS-DEK"))
        assertEquals(before + 3, cloud.seen.size)
    }

    @Test
    fun aFailedInitAnswers428ToTheCallThatSentItAndToTheCallsWaitingOnIt() {
        // The init answer is held until both route calls have been refused with 428. The 200 ms
        // pause then gives the second caller time to join the init already in flight, before that
        // init fails with 500.
        val bothRefused = CountDownLatch(2)
        cloud.status = { if (it.path.endsWith("/init")) 500 else 200 }
        cloud.answer = {
            if (it.path.endsWith("/init")) {
                bothRefused.await(5, TimeUnit.SECONDS)
                Thread.sleep(200)
                """{"code":500}"""
            } else {
                bothRefused.countDown()
                """{"code":428}"""
            }
        }
        // Running the FutureTask on its own thread makes the two route calls overlap.
        val other = FutureTask { route() }.also { thread { it.run() } }
        assertEquals(428, route().code)
        assertEquals(428, other.get(30, TimeUnit.SECONDS).code)
    }

    @Test
    fun localAnswersKeepCallsFromTheServer() {
        // 429: the server's window is answered locally until it ends
        cloud.answer = { """{"code":429,"data":60000}""" }
        // data 60000 sets the window. The second call is answered locally with 100002 and a
        // remaining delay inside that window, and the server sees only the first call.
        assertEquals(429, route().code)
        val limited = route()
        assertEquals(100002, limited.code)
        assertTrue(limited.delayRetryTime in 1..60000)
        assertEquals(1, cloud.seen.size)

        // the server's deny window
        val now = System.currentTimeMillis()
        // The deny window runs from one second ago to a minute ahead. Once requestConfig stores
        // it, init is refused locally with 100001, and only the config fetch reaches the server.
        cloud.answer = { """{"code":200,"data":{"clientForbidden":{"startTime":${now - 1000},"endTime":${now + 60000}}}}""" }
        CloudRetrofitWrapper.requestConfig("test")
        assertEquals(100001, CloudHttpProxy.execute(service.requestInit(CloudInitRequest())).code)
        assertEquals(2, cloud.seen.size)

        // forced calls pass the window; a shut-down cloud is never reached
        CloudHeaderInterceptor.setForceAllow(true)
        // Force-allow gets past the deny window, but temporaryShutDown in the new config makes
        // init return 100005 locally. The extra request counted is the config fetch alone.
        cloud.answer = { """{"code":200,"data":{"temporaryShutDown":true}}""" }
        CloudRetrofitWrapper.requestConfig("test")
        assertEquals(100005, CloudHttpProxy.execute(service.requestInit(CloudInitRequest())).code)
        assertEquals(3, cloud.seen.size)
    }

    @Test
    fun cloudRetryRepeatsNetworkFailuresAndNeverReturnsNull() {
        // A raw socket is used here. Its first connection is closed with linger 0, which resets
        // it. The second reads request headers up to the blank line, then writes a fixed reply
        // whose Content-Length of 26 matches the JSON body.
        val socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        thread {
            socket.accept().apply { setSoLinger(true, 0) }.close()
            socket.accept().use { s ->
                val input = s.getInputStream().bufferedReader()
                while (input.readLine().isNotEmpty()) Unit
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 26\r\n\r\n{\"code\":200,\"data\":\"pong\"}".toByteArray())
            }
        }
        val ping = CloudServiceFactory.create(PingService::class.java, "http://127.0.0.1:${socket.localPort}/")
        assertEquals("pong", CloudHttpProxy.execute(ping.ping()).data)

        socket.close()
        // With the listening socket closed, every retry is refused, yet execute still returns a
        // NETWORK_ERROR response.
        assertEquals(CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.error, CloudHttpProxy.execute(ping.ping()).code)
    }

    @Test
    fun tapHttpConfigBuildsTheClientsAndSpeedControlReachesTheLimitIoClient() {
        // The default build targets the release environment with HTTP-DNS turned on.
        val config = TapHttpControl.with(app).build() as HeyConfig
        assertEquals(ApiEnv.RELEASE, config.apiEnv)
        assertTrue(config.httpDnsConfig.enableHttpDns)

        val speeds = LinkedBlockingQueue<Double>()
        val compat = CloudTapHttpSpeedCompat.getInstance()
        assertTrue(compat.registerSpeedListener(object : CloudSpeedListener {
            override fun downSpeedCallback(newSpeedBps: Double, averageSpeedBps: Double) {
                // Only positive samples are queued, so the poll below waits for a real
                // measurement.
                if (newSpeedBps > 0) speeds.add(newSpeedBps)
            }

            override fun upSpeedCallback(newSpeedBps: Double, averageSpeedBps: Double) {}
        }, 100, TimeUnit.MILLISECONDS))
        // With a download bound of 10,000, the 20,000-byte body must take at least 1.5 s through
        // the limit-IO client, as the elapsed-time check asserts.
        compat.setDownSpeedUpperBound(10_000)

        val files = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        files.enqueue(MockResponse().setBody("a".repeat(20_000)))
        val started = System.currentTimeMillis()
        CloudHttpManager.getInstance().limitIoHttpClient.newCall(Request.Builder().url("http://127.0.0.1:${files.port}/file").build())
            .execute().use { assertEquals(20_000, it.body!!.bytes().size) }
        assertTrue(System.currentTimeMillis() - started >= 1500)
        assertTrue(speeds.poll(2, TimeUnit.SECONDS)!! > 0)
        // getInstance returns a shared object, so the listener is removed before the test ends.
        compat.unregisterSpeedListener()
        files.shutdown()
    }
}
