/*
 * Checks the underlying OPLUS SDK version against a major and sub version threshold, and only on
 * Android TIRAMISU or newer.
 */
package com.oplus.utils

import android.os.Build
import com.oplus.os.OplusBuild

object OplusVersionUtils {
    /**
     * 判断底层 OPLUS SDK 版本号是否不低于 30.1
     */
    @JvmStatic
    fun isOplusVersionSupported(): Boolean {
        return isOplusVersionAtLeast(30, 1)
    }

    /**
     * 判断底层 OPLUS SDK 版本号是否大于或等于指定的版本号
     * @param targetVersion 主版本号
     * @param targetSubVersion 子版本号
     */
    @JvmStatic
    fun isOplusVersionAtLeast(targetVersion: Int = 30, targetSubVersion: Int = 1): Boolean {
        // Below TIRAMISU the result is false, whatever the OPLUS version is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        if (OplusBuild.VERSION.SDK_VERSION > targetVersion) {
            return true
        }
        // An equal major version needs a sub version at or above the target. With a 30.1 target,
        // 30.0 fails, 30.1 passes and 31.0 has already passed above.
        return OplusBuild.VERSION.SDK_VERSION == targetVersion
                && OplusBuild.VERSION.SDK_SUB_VERSION >= targetSubVersion
    }
}
