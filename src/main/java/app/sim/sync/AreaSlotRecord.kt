/*
 * Holds one row of the area-to-slot mapping table for sync, with Gson reading and writing the
 * exposed fields and the database side fed through ContentValues. A row is identified by the pair
 * areaId and slotId: key, compositeKey and toSelection all build from that pair. Both
 * ContentValues builders return null when syncVersion is null, so callers must expect no values
 * for a record without a sync version; otherwise they set sync_state to 0. toBaseContentValues
 * leaves out area_id and slot_id, the columns toSelection matches on, while toContentValues writes
 * the whole row.
 */
package app.sim.sync

import android.content.ContentValues
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 区域卡对应表数据类
 */
class AreaSlotRecord(
    override val id: Long,
    @field:Expose @field:SerializedName("areaId") val areaId: Int,
    @field:Expose @field:SerializedName("equalId") var equalId: Int?,
    @field:Expose @field:SerializedName("slotId") var slotId: Int,
    @field:Expose @field:SerializedName("timeStamp") override val timeStamp: Long,
    override val syncVersion: Long?,
    override val operatorType: String,
) : SyncRecord {

    /**
     * For example, areaId 3 and slotId 1 give "3,1", the same text as compositeKey.
     */
    override val key: String
        get() = "$areaId,$slotId"

    override fun toBaseContentValues(name: String): ContentValues? {
        return if (syncVersion != null) {
            ContentValues().apply {
                put("sync_state", 0)
                put("time_stamp", timeStamp)
                // putNull is written explicitly so a cleared equalId sets the stored column to
                // NULL. Leaving the key out would leave the old value in place.
                if (equalId == null) {
                    putNull("equal_id")
                } else {
                    put("equal_id", equalId)
                }
                put("sync_version", syncVersion)
            }
        } else {
            null
        }
    }

    override val compositeKey: String get() {
        return "$areaId,$slotId"
    }

    /**
     * Writes the same columns as toBaseContentValues plus the identifying area_id and slot_id.
     */
    override fun toContentValues(name: String): ContentValues? {
        return if (syncVersion != null) {
            ContentValues().apply {
                put("sync_state", 0)
                put("time_stamp", timeStamp)
                put("area_id", areaId)
                if (equalId == null) {
                    putNull("equal_id")
                } else {
                    put("equal_id", equalId)
                }
                put("slot_id", slotId)
                put("sync_version", syncVersion)
            }
        } else {
            null
        }
    }

    /**
     * Both ids are Int, so they go into the SQL unquoted. For example, areaId 3 and slotId 1 give
     * "(area_id=3 AND slot_id=1)".
     */
    override fun toSelection(name: String): String {
        return "(area_id=$areaId AND slot_id=$slotId)"
    }

    override fun toString(): String {
        return "key:${key}timeStamp:${timeStamp}sysVersion:$syncVersion" +
            "operatorType:$operatorType"
    }

    /**
     * Every field is compared, including id, timeStamp and operatorType, so two records for the
     * same area and slot can still be unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AreaSlotRecord) return false

        if (id != other.id) return false
        if (areaId != other.areaId) return false
        if (equalId != other.equalId) return false
        if (slotId != other.slotId) return false
        if (timeStamp != other.timeStamp) return false
        if (syncVersion != other.syncVersion) return false
        if (operatorType != other.operatorType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + areaId.hashCode()
        result = 31 * result + (equalId?.hashCode() ?: 0)
        result = 31 * result + slotId.hashCode()
        result = 31 * result + timeStamp.hashCode()
        // The nullable hashCode extension gives 0 for a null syncVersion, so records without a
        // sync version still hash.
        result = 31 * result + syncVersion.hashCode()
        result = 31 * result + operatorType.hashCode()
        return result
    }
}
