/*
 * Holds one host's retry setting as two strings, both empty by default.
 */
package com.heytap.okhttp.extension.retry

import C2.d_2 as FieldIndex
import androidx.annotation.Keep

@Keep
data class RetryEntity(
    @FieldIndex(index = 1)
    val retryUrl: String = "",
    @FieldIndex(index = 2)
    val retryCount: String = ""
)
