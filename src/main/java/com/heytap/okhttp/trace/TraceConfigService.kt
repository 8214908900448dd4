/*
 * Declares the cloud-config stream of trace sample-ratio settings.
 */
package com.heytap.okhttp.trace

import com.heytap.nearx.cloudconfig.observable.Observable

/** The trace settings in cloud config. */
interface TraceConfigService {
    fun sampleRatio(): Observable<SampleRatioEntity>
}
