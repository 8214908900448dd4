/*
 * Declares the upload triggers that TrackUploadManager implements: flush everything, flush one
 * pair of types, flush on a count threshold, and run the timers.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType

interface UploadScheduler {
    fun flushAll()
    fun flushByType(uploadType: Int, dataType: Int)

    /**
     * With no arguments given, this covers timed uploads of BIZ data.
     */
    fun flushChecked(
        count: Int,
        uploadType: Int = UploadType.TIMING.value,
        dataType: Int = DataType.BIZ.value
    )

    fun flushPending()

}
