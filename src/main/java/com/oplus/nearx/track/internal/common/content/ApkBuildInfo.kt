/*
 * Contract yielding a nullable StdId plus local and client id strings.
 */
package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.StdId

interface ApkBuildInfo {
    fun getStdId(): StdId?
    fun getLocalId(): String
    fun getClientId(): String
    fun getOrBuildStdId(): StdId?
}
