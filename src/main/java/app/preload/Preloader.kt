/*
 * Warms up content providers and feature options on background threads, and lets other code block
 * until each warm-up has finished. Each latched task counts down its one-shot latch when done and
 * then sets it to null, so a later preload call returns at once and a later wait skips. A wait
 * method blocks for up to three seconds, and only after its matching requested flag is set, so a
 * wait called before any preload never blocks. preload covers contacts, call log and features,
 * while preloadRecognition covers number recognition and area lookup.
 */
package app.preload

import android.content.Context
import android.net.Uri
import android.os.Trace
import com.oplus.feature.LazyLoadFeatureOption
import com.oplus.utils.SyncSourceSetting
import com.oplus.utils.TraceUtils
import config.ProviderConfig
import app.featureoption.FeatureOption
import app.util.ThreadPoolUtil
import recognition.NumberRecogManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object Preloader {
    /**
     * Gates waitRecognition and waitArea, because preloadRecognition starts both of those tasks.
     */
    @Volatile
    @JvmField
    var recognitionRequested: Boolean = false

    /**
     * Gates waitContacts and waitCallLog.
     */
    @Volatile
    @JvmField
    var providersRequested: Boolean = false

    /**
     * Each latch starts at one and is released by its task; null makes the matching preload return
     * early and the matching wait skip.
     */
    @JvmField
    var contactLatch: CountDownLatch? = CountDownLatch(1)

    @JvmField
    var callLogLatch: CountDownLatch? = CountDownLatch(1)

    @JvmField
    var areaLatch: CountDownLatch? = CountDownLatch(1)

    @JvmField
    var recognitionLatch: CountDownLatch? = CountDownLatch(1)

    @JvmStatic
    fun preload(context: Context) {
        // Set before the tasks are queued, so a wait called right after preload blocks on the
        // latches instead of skipping.
        providersRequested = true
        preloadContacts(context)
        preloadCallLog(context)
        preloadFeatures()
    }

    @JvmStatic
    fun preloadRecognition(context: Context) {
        recognitionRequested = true
        // Only areaLatch is checked, so once the area task has finished a repeat call starts
        // neither task.
        if (areaLatch == null) {
            return
        }
        ThreadPoolUtil.executeRunnable(false) {
            Trace.beginSection("preNumberReco")
            // With the yellow-page SDK enabled, only its provider is warmed up; otherwise the
            // recognition manager preloads itself.
            if (LazyLoadFeatureOption.isYellowPageSdkEnabled()) {
                context.contentResolver
                    .acquireUnstableContentProviderClient(Uri.parse("content://com.calrorix.sdk.yellow.provider"))?.close()
            } else {
                NumberRecogManager.getInstance(context).preload()
            }
            // Waiters are released first, then the latch is dropped so later waits return without
            // blocking.
            recognitionLatch?.countDown()
            recognitionLatch = null
            Trace.endSection()
        }
        ThreadPoolUtil.executeRunnable(false) {
            try {
                Trace.beginSection("preArea")
                // When the area feature is off, nothing is acquired, but the finally block still
                // releases the latch.
                if (FeatureOption.AREA_ENABLED) {
                    context.contentResolver
                        .acquireUnstableContentProviderClient(Uri.parse("content://${ProviderConfig.AREA_AUTHORITY}"))?.close()
                }
            } finally {
                areaLatch?.countDown()
                areaLatch = null
                Trace.endSection()
            }
        }
    }

    @JvmStatic
    fun waitCallLog() {
        TraceUtils.beginTrace("waitCallLog")
        if (providersRequested) {
            // The await result is not checked: after three seconds the caller carries on whether
            // or not the call log is warm.
            callLogLatch?.await(3L, TimeUnit.SECONDS)
        }
        TraceUtils.endTrace()
    }

    @JvmStatic
    fun waitContacts() {
        TraceUtils.beginTrace("waitContacts")
        if (providersRequested) {
            contactLatch?.await(3L, TimeUnit.SECONDS)
        }
        TraceUtils.endTrace()
    }

    @JvmStatic
    fun waitRecognition() {
        TraceUtils.beginTrace("waitRecog")
        if (recognitionRequested) {
            recognitionLatch?.await(3L, TimeUnit.SECONDS)
        }
        TraceUtils.endTrace()
    }

    @JvmStatic
    fun waitArea() {
        TraceUtils.beginTrace("waitArea")
        if (recognitionRequested) {
            areaLatch?.await(3L, TimeUnit.SECONDS)
        }
        TraceUtils.endTrace()
    }

    // Acquiring the provider client ahead of time warms up the provider process; the client is
    // closed again at once.
    fun preloadCallLog(context: Context) {
        // A null latch means the call-log task already ran, so it is not queued twice.
        if (callLogLatch == null) {
            return
        }
        ThreadPoolUtil.executeRunnable(false) {
            try {
                Trace.beginSection("preCallLog")
                // A null client skips close through the safe call, and the finally block still
                // releases the latch.
                context.contentResolver.acquireUnstableContentProviderClient(SyncSourceSetting.getCallLogUri(context))?.close()
            } finally {
                callLogLatch?.countDown()
                callLogLatch = null
                Trace.endSection()
            }
        }
    }

    fun preloadContacts(context: Context) {
        if (contactLatch == null) {
            return
        }
        // Follows the same pattern as preloadCallLog, but against the contacts URI.
        ThreadPoolUtil.executeRunnable(false) {
            try {
                Trace.beginSection("preContact")
                context.contentResolver.acquireUnstableContentProviderClient(SyncSourceSetting.getContactsUri(context))?.close()
            } finally {
                contactLatch?.countDown()
                contactLatch = null
                Trace.endSection()
            }
        }
    }

    /**
     * Has no latch or requested flag, so no wait method covers it, and each call queues the work
     * again.
     */
    fun preloadFeatures() {
        ThreadPoolUtil.executeRunnable(false) {
            try {
                Trace.beginSection("preloadFeature")
                // Primary and secondary options load only when PRELOAD_EXTRA_OPTIONS is set, while
                // common options load on every run.
                if (FeatureOption.PRELOAD_EXTRA_OPTIONS) {
                    LazyLoadFeatureOption.initPrimaryOptions()
                    LazyLoadFeatureOption.initSecondaryOptions()
                }
                LazyLoadFeatureOption.initCommonOptions()
            } finally {
                Trace.endSection()
            }
        }
    }
}
