/*
 * Models stored events as one abstract row with a concrete class per table, so the class an event
 * is stored as fixes its upload and network type. Those two types are looked up from the runtime
 * class through EventConverter rather than held in fields. Timed and hashed events each have an
 * all-net and a Wi-Fi table, and realtime events have a single table.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.entity

import app.db.Table
import com.oplus.nearx.track.internal.utils.EventConverter

/** A stored, encrypted event; its class is its table: upload type and network type. */
abstract class TrackEvent(var _id: Long, var data: String, var eventTime: Long, var encryptType: Int, var dataType: Int) {
    val netType get() = EventConverter.netTypeOf(javaClass)
    val uploadType get() = EventConverter.uploadTypeOf(javaClass)
    val isRealTime get() = this is TrackEventRealTime
}

/**
 * Every parameter has a default, which gives each table class a no-argument constructor; a
 * dataType of 1 is DataType.BIZ.
 */
@Table(tableName = "track_event_all_net")
class TrackEventAllNet(_id: Long = 0, data: String = "", eventTime: Long = 0, encryptType: Int = 0, dataType: Int = 1) :
    TrackEvent(_id, data, eventTime, encryptType, dataType)

@Table(tableName = "track_event_wifi")
class TrackEventWifi(_id: Long = 0, data: String = "", eventTime: Long = 0, encryptType: Int = 0, dataType: Int = 1) :
    TrackEvent(_id, data, eventTime, encryptType, dataType)

@Table(tableName = "track_event_realtime")
class TrackEventRealTime(_id: Long = 0, data: String = "", eventTime: Long = 0, encryptType: Int = 0, dataType: Int = 1) :
    TrackEvent(_id, data, eventTime, encryptType, dataType)

@Table(tableName = "track_event_hash_all_net")
class TrackEventHashAllNet(_id: Long = 0, data: String = "", eventTime: Long = 0, encryptType: Int = 0, dataType: Int = 1) :
    TrackEvent(_id, data, eventTime, encryptType, dataType)

@Table(tableName = "track_event_hash_wifi")
class TrackEventHashWifi(_id: Long = 0, data: String = "", eventTime: Long = 0, encryptType: Int = 0, dataType: Int = 1) :
    TrackEvent(_id, data, eventTime, encryptType, dataType)
