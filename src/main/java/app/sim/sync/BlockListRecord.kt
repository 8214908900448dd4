/*
 * Holds one row of the block list and allow list table for sync, keyed by the phone number
 * together with listType. The same pair is rendered three ways. compositeKey masks the middle of
 * the number, key is an MD5 digest from AccountStore of the number, listType and a fixed suffix,
 * and toSelection embeds the number as an escaped SQL literal. As in the other records, both
 * ContentValues builders return null when syncVersion is null and set sync_state to 0 otherwise.
 * toBaseContentValues omits number and list_type, which are the columns the selection matches on.
 */
package app.sim.sync

import android.content.ContentValues
import android.database.DatabaseUtils
import android.text.TextUtils
import com.oplus.foundation.account.AccountStore
import com.oplus.foundation.cloudsync.SyncLogger
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 拦截和白名单表
 */
class BlockListRecord(
    override val id: Long,
    @field:Expose @field:SerializedName("number") val number: String,
    @field:Expose @field:SerializedName("blockType") var blockType: Int,
    @field:Expose @field:SerializedName("listType") var listType: Int,
    @field:Expose @field:SerializedName("note") var note: String?,
    @field:Expose @field:SerializedName("functionType") var functionType: Int,
    @field:Expose @field:SerializedName("timeStamp") override val timeStamp: Long,
    override val syncVersion: Long?,
    override val operatorType: String,
) : SyncRecord {

    /**
     * A null note is still put, so an update clears the stored note rather than keeping the old
     * one.
     */
    override fun toBaseContentValues(name: String): ContentValues? {
        return if (syncVersion != null) {
            ContentValues().apply {
                put("sync_state", 0)
                put("time_stamp", timeStamp)
                put("block_type", blockType)
                put("note", note)
                put("function_type", functionType)
                put("sync_version", syncVersion)
            }
        } else {
            null
        }
    }

    /**
     * The raw number never appears here. For example, "13812345678" with listType 1 gives
     * "138****5678,1".
     */
    override val compositeKey: String get() {
        return "${mask(number)},$listType"
    }

    override fun toContentValues(name: String): ContentValues? {
        return if (syncVersion != null) {
            ContentValues().apply {
                put("sync_state", 0)
                put("time_stamp", timeStamp)
                put("number", number)
                put("block_type", blockType)
                put("list_type", listType)
                put("note", note)
                put("function_type", functionType)
                put("sync_version", syncVersion)
            }
        } else {
            null
        }
    }

    /**
     * sqlEscapeString wraps the number in single quotes and doubles any quote inside it, so it is
     * matched as a string literal. listType is an Int and is inserted as it stands.
     */
    override fun toSelection(name: String): String {
        return "(number=${DatabaseUtils.sqlEscapeString(number)} AND " +
            "list_type=$listType)"
    }

    /**
     * Prints key, which is the MD5 digest, so the raw number stays out of the output.
     */
    override fun toString(): String {
        return "key:${key}timeStamp:${timeStamp}sysVersion:$syncVersion" +
            "operatorType:$operatorType"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlockListRecord) return false

        if (id != other.id) return false
        if (number != other.number) return false
        if (blockType != other.blockType) return false
        if (listType != other.listType) return false
        if (note != other.note) return false
        if (functionType != other.functionType) return false
        if (timeStamp != other.timeStamp) return false
        if (syncVersion != other.syncVersion) return false
        if (operatorType != other.operatorType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + number.hashCode()
        // The Int fields add their own values, which are already their hash codes.
        result = 31 * result + blockType
        result = 31 * result + listType
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + functionType
        result = 31 * result + timeStamp.hashCode()
        result = 31 * result + syncVersion.hashCode()
        result = 31 * result + operatorType.hashCode()
        return result
    }

    override val key: String
        get() {
            // If md5String returns null, the miss is logged and key falls back to an empty string,
            // so every record whose digest fails shares that same key.
            return AccountStore.md5String("$number,$listType,blacklistapp") ?: run {
                SyncLogger.logDebug("BlackListData", "BlackListData getKey null")
                ""
            }
        }

    companion object {
        // Hides the middle of the number, keeping only a few leading and trailing digits
        private fun mask(number: String): String {
            // An empty or one-character number is returned unmasked.
            if (TextUtils.isEmpty(number) || number.count() < 2) {
                return number
            }

            val result = StringBuilder()
            val length = number.count()
            // For more than 7 characters it keeps the first 3 and last 4, so "13812345678" becomes
            // "138****5678".
            if (length > 7) {
                result.append(number.substring(0, 3)).append("****")
                    .append(number.substring(length - 4))
            } else if (length > 2) {
                result.append(number.substring(0, 1)).append("****")
                    .append(number.substring(length - 1))
            } else {
                // Only length 2 reaches this branch, so "12" becomes "1*".
                result.append(number.substring(0, 1)).append("*")
            }
            return result.toString()
        }
    }
}
