/*
 * Keeps process-wide log-tracing state in a companion object. initLogger builds one Logger that
 * writes log files under the app's external cache and sends its HTTP traffic through
 * TraceUploadClient. requestUploadCheck asks that Logger whether the server wants logs.
 * UploadCheckListener acts on the answer only when its tracePkg matches this app's package plus
 * ".track", and then uploadConfig asks the Logger to upload the configured time range. The level
 * methods forward to the Logger's simpleLog. Checking and logging both do nothing until
 * setDebugEnabled(true) has been called and initLogger has created the Logger.
 */
package dalvirix

import android.app.Application
import android.text.TextUtils
import com.oplus.log.Logger
import com.oplus.log.Settings
import com.oplus.log.uploader.UploadManager
import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto
import java.io.File

class UserTraceLogger {

    companion object LogController {
        /**
         * All fields live in the companion, so every caller in the process shares them;
         * initialized makes the body of initLogger run at most once after it succeeds.
         */
        private var application: Application? = null
        private var initialized = false
        private var enabled = true
        private var debugEnabled = false
        private var logger: Logger? = null
        /**
         * This is assigned in initLogger before the Logger exists, and UploadCheckListener is
         * created only through a non-null logger, so it is set by the time the listener reads it.
         */
        private lateinit var customPackage: String

        /**
         * 发起一次日志上传检查
         */
        fun requestUploadCheck() {
            // debugEnabled starts false, so no check happens until setDebugEnabled(true); a null
            // logger also skips the call.
            if (debugEnabled) {
                logger?.checkUpload("log_record", "", UploadCheckListener())
            }
        }

        fun initLogger(context: Application) {
            // initialized is set only at the end, so if any earlier step throws, a later call
            // starts over.
            if (enabled.not() || initialized) return
            application = context
            //获取 imei 与 OpenId 参数
            val imei = AppContextHolder.apkBuildInfo.getClientId()
            val stdId = AppContextHolder.apkBuildInfo.getStdId()

            // With an external cache of "/x/cache" this gives "/x/cache/Statistics/track_log",
            // which also serves as the mmap cache directory.
            val logPath: String =
                (context.externalCacheDir?.absolutePath) + File.separator + "Statistics" + File.separator + "track_log"
            LogHelper.getLogger().d(
                "HLog",
                "logPath：$logPath"
            )
            // For package "com.example.app" this is "com.example.app.track"; a server config must
            // carry exactly this tracePkg to be acted on.
            customPackage = context.packageName + ".track"
            val hLog = Logger.newBuilder()
                .withHttpDelegate(TraceUploadClient())
                //输出日志路径
                .logFilePath(logPath)
                //缓存路径，与输出日志路径相同
                .mmapCacheDir(logPath)
                //输出log文件中的日志级别
                .fileLogLevel(2)
                //控制台输出日志等级
                .consoleLogLevel(-1)
                //超时未上传的日志文件，多长时间后清理，天数
                .fileExpireDays(7)
                //设置包名给服务器端
                .setTracePkg(customPackage)
                //设置 IMEI
                .setImeiProvider(ImeiProvider(imei))
                //设置 OpenId
                .setOpenIdProvider(OpenIdProvider(stdId))
            // The process name is set only when it is non-empty; any Throwable from this step is
            // logged, and the builder goes on without it.
            try {
                //设置指定的进程名
                val processName = ProcessUtil.getProcessName()
                if (!processName.isNullOrEmpty()) {
                    hLog.setProcessName(processName)
                }
            } catch (throwable: Throwable) {
                LogHelper.getLogger().d(
                    "HLog",
                    "HLog don't support setProcessName"
                )
            }
            logger = hLog.create(context)
            // The progress listener is attached to the created Logger, so upload results from
            // uploadConfig reach UploadProgressListener.
            logger?.setUploaderListener(UploadProgressListener())
            initialized = true

        }

        /**
         * Each level method returns early unless debugEnabled is set, and drops the message while
         * logger is still null, which is the case before initLogger.
         */
        fun logDebug(tag: String, info: String) {
            if (debugEnabled.not()) return
            logger?.let { it.simpleLog.d(tag, info) }
        }

        fun logError(tag: String, info: String) {
            if (debugEnabled.not()) return
            logger?.let { it.simpleLog.e(tag, info) }
        }

        fun logInfo(tag: String, info: String) {
            if (debugEnabled.not()) return
            logger?.let { it.simpleLog.i(tag, info) }
        }

        fun logVerbose(tag: String, info: String) {
            if (debugEnabled.not()) return
            logger?.let { it.simpleLog.v(tag, info) }
        }

        fun logWarn(tag: String, info: String) {
            if (debugEnabled.not()) return
            logger?.let { it.simpleLog.w(tag, info) }
        }

        fun setDebugEnabled(enabled: Boolean) {
            debugEnabled = enabled
        }

        /**
         * 这里去请求配置上传的行为事件
         */
        private fun uploadConfig(userTraceConfigDto: UserTraceConfigDto?) {
            // force maps to a boolean only when it equals 1 (0 or 2 give false), and the Long
            // traceId is sent as its decimal text, e.g. 42 becomes "42".
            if (userTraceConfigDto != null) {
                logger?.upload(
                    "log_record",
                    userTraceConfigDto.getTraceId().toString(),
                    userTraceConfigDto.getBeginTime(),
                    userTraceConfigDto.getEndTime(),
                    userTraceConfigDto.getForce() == 1,
                    ""
                )
            } else {
                LogHelper.getLogger().d(
                    "HLog",
                    "LogService or userTraceConfigDto is null"
                )
            }
        }

        /**
         *  导入 IMEI 的类
         */
        private class ImeiProvider(private val value: String?) : Settings.IImeiProvider {
            /**
             * The IMEI is fixed when initLogger builds the provider and is not read again later.
             */
            override fun getImei(): String? {
                return value
            }
        }

        /**
         *  导入 OuId 的类
         */
        private class OpenIdProvider(val stdId: StdId?) : Settings.IOpenIdProvider {
            override fun getDuid(): String? {
                return stdId?.duid
            }

            override fun getGuid(): String? {
                // Guid is always empty, while duid and ouid come from stdId and are null when
                // stdId is null.
                return ""
            }

            override fun getOuid(): String? {
                return stdId?.ouid
            }

        }

        /**
         *  check log 的监听对象
         */
        class UploadCheckListener : UploadManager.UploadCheckerListener {
            override fun onDontNeedUpload(reason: String?) {
                LogHelper.getLogger().d(
                    "HLog",
                    "onDontNeedUpload. reason:$reason"
                )
            }

            override fun onNeedUpload(userTraceConfigDto: UserTraceConfigDto?) {
                val packageName = customPackage
                // TextUtils.equals tolerates null: a null DTO gives a null tracePkg, which never
                // equals the non-null customPackage, so it takes the else branch.
                if (TextUtils.equals(packageName, userTraceConfigDto?.getTracePkg())) {
                    LogHelper.getLogger().d(
                        "HLog",
                        "onNeedUpload tracePkg:" + userTraceConfigDto?.getTracePkg() + " traceId:" + userTraceConfigDto?.getTraceId()
                    )
                    uploadConfig(userTraceConfigDto)
                } else {
                    LogHelper.getLogger().d(
                        "HLog",
                        "onNeedUpload check packageName exception"
                    )
                }
            }
        }

        /**
         *  log 上报的监听对象
         */
        class UploadProgressListener : UploadManager.UploaderListener {
            /**
             * Both callbacks only log; a failed upload is not retried here.
             */
            override fun onUploaderFailed(reason: String?) {
                LogHelper.getLogger().d(
                    "HLog",
                    "HLog upload Failed. reason:$reason"
                )
            }

            override fun onUploaderSuccess() {
                LogHelper.getLogger().d(
                    "HLog",
                    "HLog upload Success!!!"
                )
            }
        }
    }
}
