/*
 * Caches the latest trace settings pushed by cloud config; the field is volatile, so readers on
 * any thread see the newest value.
 */
package com.heytap.okhttp.trace

import app.cache.LogAdapter
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

/** A product's trace settings (sample ratio, upload URL) as cloud config last gave them. */
class TraceSettingStore(private val logger: LogAdapter?) {
    @Volatile
    private var entity: SampleRatioEntity? = null

    @Volatile
    private var bound = false

    fun bindCloudConfig(cloudConfigCtrl: CloudConfigCtrl) {
        synchronized(this) {
            // Only the first bind subscribes; later calls return at once.
            if (bound) return
            bound = true
        }
        cloudConfigCtrl.create(TraceConfigService::class.java).sampleRatio().subscribe {
            logger?.log("AppTrace", "trace settings $it")
            entity = it
        }
    }

    /** Percent of calls traced; null before cloud config has said. */
    fun sampleRatio(): Int? = entity?.sampleRatio

    /**
     * The URL is empty before any settings arrive, or when the settings carry none.
     */
    fun uploadUrl(): String = entity?.uploadUrl.orEmpty()
}
