/*
 * Finds the name of the current process and caches it, so other code can tell the main process
 * from secondary ones. getProcessName tries four sources in turn and stops at the first non-empty
 * result: Application.getProcessName, a reflective ActivityThread call, /proc/<pid>/cmdline, then
 * the ActivityManager process list. The result is kept in processName. isMainProcess and
 * safeProcessName are both derived from getProcessName.
 */
package com.oplus.nearx.track.internal.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import java.io.BufferedReader
import java.io.FileReader

object ProcessUtil {
    /**
     * Computed once, on first access, by comparing the package name with the process name. It is
     * true only in the process whose name equals the package name.
     */
    val isMainProcess: Boolean by lazy {

        AppContextHolder.getInstance().getContext().packageName==getProcessName()

    }

    /**
     * Cache for getProcessName. An empty value means no name has been found yet, so a failed
     * lookup is retried on the next call. Concurrent first callers may each run the lookup, and
     * the last write wins.
     */
    @Volatile
    private var processName: String = ""

    fun getRunningProcessName(): String {
        // Starts from the package name and replaces it with the entry whose pid matches this
        // process. No match, or any throwable (including a null process list), returns the package
        // name.
        var processName = AppContextHolder.getInstance().getContext().packageName
        try {
            val pid = Process.myPid()
            val mActivityManager = AppContextHolder.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            for (appProcess in mActivityManager.runningAppProcesses) {

                if (appProcess.pid == pid) {

                    processName = appProcess.processName

                    break

                }

            }

        } catch (e: Throwable) {

        }

        return processName

    }

    val safeProcessName: String
        get() {
            var name = getProcessName()
            try {
                // Keeps only the part after the first colon and turns any further colons into
                // underscores, so "com.app:push:a" gives "push_a". A name with no colon, or one
                // starting with a colon, is returned unchanged.
                val i = name.indexOf(":")
                if (i > 0) {
                    name = name.substring(i + 1).replace(":".toRegex(), "_")

                }
            } catch (e: Throwable) {
            }

            return name
        }

    fun getProcessName(): String {
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        // Each later source runs only while the result is still empty. Because
        // getRunningProcessName falls back to the package name, the chain ends non-empty unless
        // that package name is empty.
        processName = getProcessNameFromApplication() ?: ""

        if (TextUtils.isEmpty(processName)) {
            processName = getCurrentProcessNameReflect()

        }

        if (TextUtils.isEmpty(processName)) {
            processName = readProcessNameFromProc()

        }

        if (TextUtils.isEmpty(processName)) {
            processName = getRunningProcessName()

            LogHelper.getLogger().d("TrackExt", "get ProcessName by runningAppProcesses is $processName")
        }

        return processName
    }

    /**
     * Get process name by reflection
     */
    fun getCurrentProcessNameReflect(): String {
        var name: String = ""
        try {
            val clazz = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader
            )
            val declaredMethod = clazz.getDeclaredMethod("currentProcessName")
            declaredMethod.isAccessible = true
            // currentProcessName is static, so invoke gets a null receiver. Any failure, or a
            // non-String result, leaves name empty.
            val obj = declaredMethod.invoke(null)
            if (obj is String) {
                name = obj
            }

        } catch (e: Throwable) {
        }

        if (name.isEmpty()) {
            LogHelper.getLogger().d("TrackExt", "ProcessName get by Cmd is $name")

        }

        return name
    }

    /**
     * Return process name by [Application]
     */
    fun getProcessNameFromApplication(): String? {
        val name = Application.getProcessName() ?: return null

        LogHelper.getLogger().d("TrackExt", "ProcessName get by Application is $name")

        return name

    }

    fun readProcessNameFromProc(): String {
        var br: BufferedReader? = null
        var name: String? = null
        try {
            br = BufferedReader(FileReader("/proc/" + Process.myPid() + "/cmdline"))
            name = br.readLine()
            if (!TextUtils.isEmpty(name)) {
                // The trim removes every leading and trailing character at or below space,
                // including NUL bytes at the end of the cmdline text.
                name = name!!.trim { it <= ' ' }
            }

        } catch (e: Exception) {
            if (name == null) {
                name = ""

            }

        } finally {
            br?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                }
            }
        }

        val result = name ?: ""
        if (result.isEmpty()) {
            LogHelper.getLogger().d("TrackExt", "ProcessName get by Cmd is $result")

        }

        return result
    }
}
