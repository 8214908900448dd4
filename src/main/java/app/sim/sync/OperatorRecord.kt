/*
 * Describes one sync row keyed by specialName and slotId and turns it into an SQL selection or
 * ContentValues. Only specialName, slotId and timeStamp carry Gson Expose, so a Gson requiring
 * Expose serializes just those three.
 */
package app.sim.sync

import android.content.ContentValues
import android.database.DatabaseUtils

class OperatorRecord(
    override val id: Long,
    @field:com.google.gson.annotations.Expose @field:com.google.gson.annotations.SerializedName("specialName") val specialName: String,
    @field:com.google.gson.annotations.Expose @field:com.google.gson.annotations.SerializedName("slotId") val slotId: Int,
    @field:com.google.gson.annotations.Expose @field:com.google.gson.annotations.SerializedName("timeStamp") override val timeStamp: Long,
    override val syncVersion: Long?,
    override val operatorType: String
) : SyncRecord {
    
    /**
     * For example specialName "X" and slotId 2 give "X,2"; compositeKey builds the same string.
     */
    override val key: String
        get() = "$specialName,$slotId"
    
    override val compositeKey: String
        get() = "$specialName,$slotId"
    
    override fun toSelection(tableName: String): String {
        // The name is escaped and quoted by sqlEscapeString; slotId is an Int, so it goes in
        // unquoted.
        return "(SpecialName=${DatabaseUtils.sqlEscapeString(specialName)} AND slot_id=$slotId)"
    }
    
    override fun toContentValues(tableName: String): ContentValues? {
        // A null syncVersion makes this return null rather than a row without sync_version;
        // otherwise sync_state is written as 0.
        val version = syncVersion ?: return null
        val values = ContentValues()
        values.put("sync_state", 0)
        values.put("time_stamp", timeStamp)
        values.put("SpecialName", specialName)
        values.put("slot_id", slotId)
        values.put("sync_version", version)
        return values
    }
    
    override fun toBaseContentValues(tableName: String): ContentValues? {
        // Same columns as toContentValues minus SpecialName and slot_id, so the key columns are
        // not written.
        val version = syncVersion ?: return null
        val values = ContentValues()
        values.put("sync_state", 0)
        values.put("time_stamp", timeStamp)
        values.put("sync_version", version)
        return values
    }
    
    /**
     * All six properties count, so two records with the same key but a different timeStamp or
     * syncVersion are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperatorRecord) return false

        if (id != other.id) return false
        if (specialName != other.specialName) return false
        if (slotId != other.slotId) return false
        if (timeStamp != other.timeStamp) return false
        if (syncVersion != other.syncVersion) return false
        if (operatorType != other.operatorType) return false

        return true
    }
    
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + specialName.hashCode()
        result = 31 * result + slotId.hashCode()
        result = 31 * result + timeStamp.hashCode()
        result = 31 * result + (syncVersion?.hashCode() ?: 0)
        result = 31 * result + operatorType.hashCode()
        return result
    }
    
    override fun toString(): String {
        return "key:$key" + "timeStamp:$timeStamp" + "sysVersion:$syncVersion" + "operatorType:$operatorType"
    }
}
