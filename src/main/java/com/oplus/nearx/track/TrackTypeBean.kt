/*
 * Pairs a track type with a system property, defaulting empty.
 */
package com.oplus.nearx.track

data class TrackTypeBean(val trackType: Int, val systemProperty: String = "")
