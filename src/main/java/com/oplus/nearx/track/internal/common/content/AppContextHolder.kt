/*
 * Holds the application context for the whole SDK and answers what storage, scheduling and upload
 * code ask about the device and process. initialize must run first, because getContext, the lazily
 * built ids, the network check and the cache folder all read the stored context and throw before
 * it is set. Uploads are gated by isCtaOpen together with isUploadProcess, while isMainProcess
 * decides which process keeps the databases; the two differ only when multiProcessEnabled is true.
 */
package com.oplus.nearx.track.internal.common.content

import android.content.Context
import android.net.ConnectivityManager
import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.RegionUtil
import common.ExitChecker
import java.io.File
import java.util.Locale

/**
 * The SDK's context: the app, its ids and the state the uploads depend on. Set by the SDK's provider
 * at start (BaseStorageProvider) or by the first TrackApi.
 */
object AppContextHolder {
    /**
     * The object itself, exposed as a static field for Java callers.
     */
    @JvmField
    val instance = this

    private var context: Context? = null

    /** Ids of the device and this install, built once. */
    val apkBuildInfo: ApkBuildInfo by lazy { DefaultApkBuildInfo(getContext()) }

    /** Whether the database is kept in other processes than the main one (nothing turns it on). */
    var multiProcessEnabled = false

    /** The push registration id sent with config requests, once the push client has one. */
    var registration = ""

    @JvmStatic
    fun getInstance() = this

    fun initialize(context: Context) {
        // Keeps the application context when there is one, so an activity passed in is not held.
        this.context = context.applicationContext ?: context
    }

    fun isInitialized() = context != null

    /**
     * Throws NullPointerException until initialize has run.
     */
    fun getContext(): Context = context!!

    /** The user has agreed to the app's statement: only then does data leave the device. */
    fun isCtaOpen() = ExitChecker.getInstance().isConfirmed(getContext())

    /**
     * Only the main process uploads, even when multi-process storage is on.
     */
    fun isUploadProcess() = ProcessUtil.isMainProcess

    /** The process that owns the databases: the main one, or each one in multi-process mode. */
    fun isMainProcess() = multiProcessEnabled || ProcessUtil.isMainProcess

    fun isMultiProcessEnabled() = multiProcessEnabled

    /** A device on the remote test-device list uses the test environment. */
    fun getEnv() = if (RemoteGlobalConfigManager.isTestDevice) TrackEnv.TEST else TrackEnv.RELEASE

    fun getRegistrationId() = registration

    fun isNetworkAvailable(): Boolean {
        val manager = getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as offline; a network that is up but has no working
        // internet still counts as available.
        return manager.activeNetwork != null
    }

    /** The device's region, as the system properties give it, else the locale's country. */
    val region: String
        get() = RegionUtil.getRegionCode().ifEmpty { Locale.getDefault().country }.uppercase()

    val stdId: StdId?
        get() = apkBuildInfo.getOrBuildStdId()

    val sdkPackageName: String
        get() = getContext().packageName

    /** The SDK's cache folder under the app's cache, made before an upload. */
    fun cacheContext() = Cache

    object Cache {
        /**
         * Null until Cache.init has made the folder, or when a plain file of that name is in the
         * way.
         */
        fun getCache(): File? = File(getContext().cacheDir, "track").takeIf { it.isDirectory }

        fun init() = File(getContext().cacheDir, "track").mkdirs()
    }
}
