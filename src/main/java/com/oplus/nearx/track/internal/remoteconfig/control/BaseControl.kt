/*
 * Wraps one lazily built cloud-config controller per remote config key, with subclasses supplying
 * the entity class it serves. Accessing control builds it, so release, checkUpdate, getServiceInfo
 * and updateProduct all trigger creation. checkUpdate allows at most one refresh per 30 seconds,
 * and matching files under track_default are attached as local fallback configs.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import D2.e_2
import configs.RemoteConfigKey
import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.remoteconfig.RemoteCloudHttpClient
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigLogCallback
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import java.io.File
import java.util.Arrays

internal abstract class BaseControl<T>(val productInfo: RemoteConfigKey) {
    companion object {
        private const val TAG = "BaseControl"
    }

    /**
     * Built on first access from the product id, an HTTP client for the key's app id, a mapper
     * that routes every service to configCode, and the subclass entity class as the only
     * registered class.
     */
    protected val control: CloudConfigCtrl by lazy { //云控sdk初始化
        newCloudConfigCtrl(
            productId = productInfo.productId,
            client = RemoteCloudHttpClient(productInfo.appId),
            serviceMapper = createServiceMapper(),
            cs = *listOf(getEntityClass()).toTypedArray()
        )
    }

    /**
     * 上次检查时间
     */
    private var lastCheckTime = 0L


    open fun release() {
        control.x()
    }

    abstract fun getEntityClass(): Class<*>

    /**
     * Returns true only when more than 30 seconds have passed and control.q() returns true;
     * lastCheckTime is set before that call, so a failed attempt still blocks retries for the next
     * 30 seconds.
     */
    fun checkUpdate(): Boolean {
        //检查云控配置
        val dataTime: Long = System.currentTimeMillis()

        // Uses the absolute difference, so a clock moved backwards still counts as elapsed time;
        // since lastCheckTime starts at 0, the first call passes.
        val timeDiff: Long = Math.abs(dataTime - lastCheckTime)
        // The comparison is strict: with the last check at 10000 and now at 40000, the difference
        // is exactly 30000 and no update runs.
        val isTimeToUpdate = timeDiff > 30000L
        LogHelper.getLogger().d(TAG, "[${productInfo.productId}] [${this.javaClass.simpleName}] checkUpdate lastCheckTime=$lastCheckTime, interval =${Math.abs(dataTime - lastCheckTime)}, isTimeToUpdate=$isTimeToUpdate")
        if (isTimeToUpdate) {
            lastCheckTime = dataTime
            val result = control.q()
            if (result) {
                LogHelper.getLogger().d(TAG, "[${productInfo.productId}] [${this.javaClass.simpleName}] checkUpdate productId of [${productInfo.productId}], checkUpdate success!")
                return true
            } else {
                LogHelper.getLogger().d(TAG, "[${productInfo.productId}] [${this.javaClass.simpleName}] checkUpdate productId of [${productInfo.productId}], checkUpdate fail!")
            }
        }
        return false

    }

    /**
     * Only TrackEnv.TEST maps to Env.TEST; every other engine mode falls back to Env.RELEASE.
     */
    protected fun getEnv(): Env {
        val engineMode = AppContextHolder.instance.getEnv()
        return when (engineMode) {
            TrackEnv.TEST -> Env.TEST
            else -> Env.RELEASE
        }
    }

    private fun createServiceMapper(): e_2 = object : e_2 {
        // Ignores the requested service class and always returns configCode with 1, so every
        // registered entity shares one config code.
        override fun a(service: Class<*>): Pair<String, Int> {
            return Pair(productInfo.configCode, 1)
        }
    }

    fun getServiceInfo() = control.Z()

    /**
     * Lists track_default, prefixes each name with that folder, and keeps the paths that contain
     * the product id without its compass_ prefix; for example, compass_abc keeps
     * track_default/abc.json. Returns null when the listing is null.
     */
    protected fun getLocalAssets(context: Context, productId: String): Array<String>? {
        val localAssets = context.assets.list("track_default")?.let { files ->
            val filesList = files.map { path -> "track_default${File.separator}$path" }.toTypedArray()

            filesList.filter { it.contains(productId.removePrefix("compass_")) }.toTypedArray()
        }
        return localAssets

    }

    /**
     * 初始化CloudConfigCtrl
     *
     * @param context
     * @param productId
     * @param client
     */
    protected fun newCloudConfigCtrl(
        context: Context = AppContextHolder.instance.getContext(),
        productId: String,
        client: RemoteCloudHttpClient,
        serviceMapper: e_2,
        vararg cs: Class<*>
    ): CloudConfigCtrl {
        val builder = CloudConfigCtrl.a_2()
            .a(getEnv())
            .i(LogLevel.LEVEL_VERBOSE)
            .h(RemoteConfigLogCallback())
            .l(productId)
            .b(com.heytap.nearx.cloudconfig.d_2())
            .e(serviceMapper, *cs)
            .m(
                com.heytap.nearx.cloudconfig.device.a_2(
                    registrationID = AppContextHolder.instance.getRegistrationId(),
                    customParams = mapOf("C_OS_VERSION" to (PhoneMsgUtil.getOsVersion() ?: ""))
                )
            )
        //添加本地兜底配置
        getLocalAssets(context, productId)
            ?.apply {
                // An empty match list is skipped, so no fallback is registered when no asset fits.
                if (this.isNotEmpty()) {
                    LogHelper.getLogger().d(TAG, "productId of [$productId], localAssets is [${Arrays.toString(this)}]!")
                    builder.g(*this)
                }
            }

        return builder
            .o(F2.a_2(3, 30L))
            .k(ControlSwitch())
            .n(client)
            .c(context)
    }

    fun updateProduct(productId: String, version: Int) {
        // Ignored unless productId exactly equals this control's own product id.
        if (productId == productInfo.productId) {
            control.T(version)
        }
    }

    /**
     * Answers with the live network availability from the app context holder each time it is
     * asked.
     */
    private class ControlSwitch : com.heytap.nearx.net.a_2 {
        override fun a(): Boolean {
            return AppContextHolder.instance.isNetworkAvailable()

        }

    }
}
