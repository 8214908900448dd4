// Stand-in for the vendor log SDK: log lines go to a daily file in the configured folder; on a
// check it asks the trace server (the global setting "user_trace_server") through the app's HTTP
// delegate whether logs are wanted, and uploads the files of the asked span.
package com.oplus.log

import android.content.Context
import android.provider.Settings as AndroidSettings
import android.util.Log
import com.oplus.log.uploader.IHttpDelegate
import com.oplus.log.uploader.UploadManager
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class Logger private constructor(private val context: Context, private val builder: Builder) {
    private val folder = File(builder.logFilePath).apply { mkdirs() }
    private val worker = Executors.newSingleThreadExecutor()
    private var uploaderListener: UploadManager.UploaderListener? = null

    init {
        val expiry = System.currentTimeMillis() - builder.fileExpireDays * 86_400_000L
        folder.listFiles()?.filter { it.lastModified() < expiry }?.forEach { it.delete() }
    }

    val simpleLog = SimpleLog()

    inner class SimpleLog {
        fun v(tag: String, msg: String) = write(Log.VERBOSE, "V", tag, msg)
        fun d(tag: String, msg: String) = write(Log.DEBUG, "D", tag, msg)
        fun i(tag: String, msg: String) = write(Log.INFO, "I", tag, msg)
        fun w(tag: String, msg: String) = write(Log.WARN, "W", tag, msg)
        fun e(tag: String, msg: String) = write(Log.ERROR, "E", tag, msg)
    }

    @Synchronized
    private fun write(level: Int, letter: String, tag: String, msg: String) {
        if (builder.consoleLogLevel in 0..level) Log.println(level, tag, msg)
        if (level < builder.fileLogLevel) return
        val now = Date()
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(now)
        folder.mkdirs()
        File(folder, "${builder.processName ?: context.packageName}_$day.log")
            .appendText("${SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)} $letter/$tag: $msg\n")
    }

    private fun server() = AndroidSettings.Global.getString(context.contentResolver, "user_trace_server")

    private fun query(vararg pairs: Pair<String, Any?>) = pairs.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v?.toString() ?: "", "UTF-8") }

    /** Asks the trace server whether it wants this app's logs. */
    fun checkUpload(business: String, extra: String, listener: UploadManager.UploadCheckerListener) = worker.execute {
        val server = server()
        if (server.isNullOrBlank()) return@execute listener.onDontNeedUpload("no trace server")
        val ids = builder.openIdProvider
        val config = builder.httpDelegate?.checkUpload(
            "$server/usertrace/check?" + query("business" to business, "tracePkg" to builder.tracePkg, "imei" to builder.imeiProvider?.getImei(), "openId" to ids?.getOuid())
        )
        if (config == null || config.getTraceId() == 0L) listener.onDontNeedUpload("no trace asked") else listener.onNeedUpload(config)
    }

    fun setUploaderListener(listener: UploadManager.UploaderListener) {
        uploaderListener = listener
    }

    /** Uploads the log files written between begin and end (all when forced), then reports the result code. */
    fun upload(business: String, traceId: String, begin: Long, end: Long, force: Boolean, extra: String) = worker.execute {
        val server = server() ?: return@execute
        val files = folder.listFiles()?.filter { force || it.lastModified() in begin..end }.orEmpty()
        val sent = files.count { file ->
            builder.httpDelegate?.uploadFile("$server/usertrace/upload?" + query("business" to business, "traceId" to traceId, "file" to file.name), file)?.code == 200
        }
        val code = if (sent == files.size && files.isNotEmpty()) 0 else 1
        builder.httpDelegate?.uploadCode("$server/usertrace/result?" + query("traceId" to traceId, "code" to code))
        if (code == 0) uploaderListener?.onUploaderSuccess() else uploaderListener?.onUploaderFailed("$sent of ${files.size} files sent")
    }

    class Builder internal constructor() {
        internal var httpDelegate: IHttpDelegate? = null
        internal var logFilePath = ""
        internal var fileLogLevel = Log.VERBOSE
        internal var consoleLogLevel = -1
        internal var fileExpireDays = 7
        internal var tracePkg = ""
        internal var imeiProvider: Settings.IImeiProvider? = null
        internal var openIdProvider: Settings.IOpenIdProvider? = null
        internal var processName: String? = null

        fun withHttpDelegate(delegate: IHttpDelegate) = apply { httpDelegate = delegate }
        fun logFilePath(path: String) = apply { logFilePath = path }
        fun mmapCacheDir(path: String) = this
        fun fileLogLevel(level: Int) = apply { fileLogLevel = level }
        fun consoleLogLevel(level: Int) = apply { consoleLogLevel = level }
        fun fileExpireDays(days: Int) = apply { fileExpireDays = days }
        fun setTracePkg(pkg: String) = apply { tracePkg = pkg }
        fun setImeiProvider(provider: Settings.IImeiProvider) = apply { imeiProvider = provider }
        fun setOpenIdProvider(provider: Settings.IOpenIdProvider) = apply { openIdProvider = provider }
        fun setProcessName(name: String) = apply { processName = name.replace(':', '_') }
        fun create(context: Context) = Logger(context, this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
