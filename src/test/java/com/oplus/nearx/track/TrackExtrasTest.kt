/*
 * Robolectric tests cover smaller parts of the SDK and the app. They check shared preferences that
 * go through a content provider across processes, and trace logs that are written to files and
 * then uploaded when a trace server asks for them. Several small helpers are pinned by exact input
 * and output values. Each test builds what it needs from the Robolectric application and shares no
 * state with the others.
 */
package com.oplus.nearx.track

import android.content.SharedPreferences
import android.os.Looper
import android.provider.Settings
import app.internal.util.defaultHelper
import app.internal.util.progressionLastElement
import app.util.HexUtil
import app.util.ProcessUtil
import app.util.ReflectUtil
import app.util.ThreadPoolUtil
import app.util.XorUtil
import com.oplus.nearx.track.internal.storage.sp.MultiProcessSharedPreferences
import com.oplus.nearx.track.internal.utils.TrackAreaCode
import com.oplus.nearx.track.internal.utils.getTrackAreaCode
import com.oplus.nearx.track.internal.utils.isIpv4
import com.oplus.nearx.track.internal.utils.isIpv6
import com.oplus.nearx.track.internal.utils.toIpv4Bytes
import dalvirix.UserTraceLogger
import java.io.File
import java.net.InetAddress
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackExtrasTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun preferencesGoThroughTheProviderAndListenersHearChanges() {
        // Writes end up in the app's ordinary "shared" preferences file, as the direct read below
        // shows.
        val prefs = MultiProcessSharedPreferences(app, "shared")
        val heard = mutableListOf<String?>()
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> heard.add(key) }
        prefs.registerOnSharedPreferenceChangeListener(listener)

        assertTrue(prefs.edit().putString("name", "a").putInt("count", 3).putBoolean("on", true).commit())
        assertEquals("a", prefs.getString("name", null))
        assertEquals(3, prefs.getInt("count", 0))
        // A missing key returns the given default.
        assertEquals(7L, prefs.getLong("missing", 7L))
        assertEquals("a", app.getSharedPreferences("shared", 0).getString("name", null))
        // count is put again with its old value, so only "name" is reported as changed, as the
        // last assertion below shows.
        prefs.edit().remove("name").putInt("count", 3).apply()
        assertFalse(prefs.contains("name"))
        assertEquals(mapOf("count" to 3, "on" to true), prefs.all)
        // Listener callbacks are posted to the main looper, so it is drained before heard is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The first commit reports its three keys in no fixed order, so they are compared as a
        // set.
        assertEquals(setOf("name", "count", "on"), heard.take(3).toSet())
        assertEquals(listOf("name"), heard.drop(3))

        prefs.unregisterOnSharedPreferenceChangeListener(listener)
        prefs.edit().clear().commit()
        shadowOf(Looper.getMainLooper()).idle()
        // After unregistering, clear() is not heard, so the list keeps its four keys.
        assertEquals(4, heard.size)
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun traceLogsGoToFilesAndUpWhenTheTraceServerAsks() {
        val server = MockWebServer()
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The trailing slash is trimmed because the request paths, such as /usertrace/check, begin
        // with one.
        Settings.Global.putString(app.contentResolver, "user_trace_server", server.url("").toString().trimEnd('/'))
        // As at the app's start: the SDK's provider starts and sets up the SDK.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.Track.MultiProcessSharedPreferencesProvider")!!.close()
        UserTraceLogger.setDebugEnabled(true)
        UserTraceLogger.initLogger(app)
        UserTraceLogger.logInfo("Sync", "sync started")
        val folder = File(app.externalCacheDir, "Statistics/track_log")
        // Lines are written as level/tag: message, in a single file under the external cache's
        // Statistics/track_log folder.
        assertTrue(folder.listFiles()!!.single().readText().contains("I/Sync: sync started"))

        // Three answers in the order the SDK asks: the check that names traceId 42 for this app's
        // package, the upload reply, and the reply to the final report.
        server.enqueue(MockResponse().setBody("""{"traceId":42,"tracePkg":"${app.packageName}.track","force":1}"""))
        server.enqueue(MockResponse().setBody("""{"code":200}"""))
        server.enqueue(MockResponse())
        UserTraceLogger.requestUploadCheck()
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS)!!.path!!.startsWith("/usertrace/check?business=log_record&tracePkg=${app.packageName}.track"))
        val upload = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertTrue(upload.path!!.contains("traceId=42"))
        assertTrue(upload.body.readUtf8().contains("sync started"))
        // The last request reports traceId 42 with code=0.
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS)!!.path!!.endsWith("traceId=42&code=0"))

        // A check for another package uploads nothing.
        server.enqueue(MockResponse().setBody("""{"traceId":43,"tracePkg":"other.track"}"""))
        UserTraceLogger.requestUploadCheck()
        server.takeRequest(10, TimeUnit.SECONDS)!!
        // No upload follows within 500 ms when the check names another package.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))
        server.shutdown()
        UserTraceLogger.setDebugEnabled(false)
    }

    /**
     * Its private field and private method can be reached only through ReflectUtil.
     */
    class Target(private val secret: String = "s") {
        private fun twice(n: Int) = n * 2
    }

    @Test
    fun helpersAnswerAsTheirCodeSays() {
        // Output is lowercase, while hexToBytes accepts mixed case.
        assertEquals("00ff7f0a", HexUtil.bytesToHex(byteArrayOf(0, -1, 127, 10)))
        assertArrayEquals(byteArrayOf(0, -1, 127, 10), HexUtil.hexToBytes("00FF7f0a"))
        // Applying xorDefault twice gives back the input.
        assertEquals("blacklist", XorUtil.xorDefault(XorUtil.xorDefault("blacklist")))
        val target = ReflectUtil.newInstance(Target::class.java.name, arrayOf(String::class.java), arrayOf("x"))!!
        assertEquals("x", ReflectUtil.getFieldValue(target, "secret"))
        // twice takes a primitive int, so the parameter type is Int's primitive class.
        assertEquals(8, ReflectUtil.invokeMethod(target, "twice", arrayOf(Int::class.javaPrimitiveType!!), arrayOf(4)))
        // An unknown method gives null instead of throwing.
        assertNull(ReflectUtil.invokeMethod(target, "missing", arrayOf(), arrayOf()))
        assertTrue(ProcessUtil.isMainProcess(app))
        // netExecutor is used only after initNetExecutor.
        ThreadPoolUtil.initNetExecutor()
        assertEquals(5, ThreadPoolUtil.submit(ThreadPoolUtil.netExecutor, true, Callable { 5 }).get())

        // Steps 1, 5, 9 from 1 toward 10 by 4 end at 9; steps 10, 6, 2 toward 1 by -4 end at 2.
        assertEquals(9, progressionLastElement(1, 10, 4))
        assertEquals(2, progressionLastElement(10, 1, -4))
        val cause = IllegalStateException()
        defaultHelper.addSuppressed(cause, RuntimeException("later"))
        assertEquals("later", cause.suppressed.single().message)
        assertTrue(defaultHelper.createRandom().nextInt(3) in 0..2)

        assertTrue("10.0.0.1".isIpv4() && !"256.0.0.1".isIpv4())
        assertTrue("fe80::1".isIpv6() && !"fe80::g".isIpv6())
        // In the two-part form, the last part fills the low 24 bits: 65536 is 0x010000, which
        // gives bytes 10, 1, 0, 0.
        assertArrayEquals(byteArrayOf(10, 1, 0, 0), "10.65536".toIpv4Bytes())
        assertEquals(TrackAreaCode.EU, getTrackAreaCode("DE"))
        // An empty country code falls back to SEA.
        assertEquals(TrackAreaCode.SEA, getTrackAreaCode(""))
    }
}
