/*
 * Holds one row of the keyword table for sync, identified by keyword and slotId plus a type
 * column. The type is not stored on the record but derived from the table name passed in as name.
 * resolveType maps "kw_wt_list" to 1 and every other name to 0, so toSelection and the
 * ContentValues builders must be given the same name to address the same row. As in the sibling
 * records, the builders return null when syncVersion is null.
 */
package app.sim.sync

import android.content.ContentValues
import android.database.DatabaseUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** 关键字表 */
class KeywordRecord(
    override val id: Long,
    @field:Expose @field:SerializedName("keyword") val keyword: String,
    @field:Expose @field:SerializedName("slotId") var slotId: Int,
    @field:Expose @field:SerializedName("timeStamp") override val timeStamp: Long,
    override val syncVersion: Long?,
    override val operatorType: String,
) : SyncRecord {

    override val key: String
        get() = "${keyword},$slotId"

    /**
     * Omits keyword and slot_id but writes type, so the derived type follows the name passed for
     * this call.
     */
    override fun toBaseContentValues(name: String): ContentValues? {
        return if (syncVersion != null) {
            ContentValues().apply {
                put("sync_state", 0)
                put("time_stamp", timeStamp)
                put("sync_version", syncVersion)
                put("type", resolveType(name))
            }
        } else {
            null
        }
    }

    override val compositeKey: String get() {
        return "$keyword,$slotId"
    }

    override fun toContentValues(name: String): ContentValues? {
        return if (syncVersion != null) {
            ContentValues().apply {
                put("sync_state", 0)
                put("time_stamp", timeStamp)
                put("keyword", keyword)
                put("slot_id", slotId)
                put("sync_version", syncVersion)
                put("type", resolveType(name))
            }
        } else {
            null
        }
    }

    /**
     * For example, keyword "abc", slotId 0 and name "kw_wt_list" give "(keyword='abc' AND
     * slot_id=0 AND type=1)", with the keyword quoted by sqlEscapeString.
     */
    override fun toSelection(name: String): String {
        return "(keyword=${DatabaseUtils.sqlEscapeString(keyword)} AND " +
            "slot_id=$slotId AND type=${resolveType(name)})"
    }

    override fun toString(): String {
        return "key:${key}timeStamp:${timeStamp}sysVersion:$syncVersion" +
            "operatorType:$operatorType"
    }

    /**
     * A null or unknown name falls to the else branch and yields 0.
     */
    fun resolveType(name: String?): Int {
        return when (name) {
            "kw_wt_list" -> 1
            else -> 0
        }
    }

    /**
     * type is not a field, so two records differ here only in id, keyword, slotId, timeStamp,
     * syncVersion or operatorType.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeywordRecord) return false

        if (id != other.id) return false
        if (keyword != other.keyword) return false
        if (slotId != other.slotId) return false
        if (timeStamp != other.timeStamp) return false
        if (syncVersion != other.syncVersion) return false
        if (operatorType != other.operatorType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + keyword.hashCode()
        result = 31 * result + slotId.hashCode()
        result = 31 * result + timeStamp.hashCode()
        result = 31 * result + syncVersion.hashCode()
        result = 31 * result + operatorType.hashCode()
        return result
    }
}
