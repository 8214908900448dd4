package app.sim.sync

import android.content.ContentValues

/**
 * A syncable row. toSelection finds its row in tableName, and the ContentValues methods give the
 * columns to write.
 */
interface SyncRecord {
    
    val id: Long
    
    val key: String
    
    val compositeKey: String
    
    val timeStamp: Long
    
    val syncVersion: Long?
    
    val operatorType: String
    
    // Sync columns plus the key columns; null when there is no sync version.
    fun toContentValues(tableName: String): ContentValues?
    
    // Sync columns only; null when there is no sync version.
    fun toBaseContentValues(tableName: String): ContentValues?
    
    fun toSelection(tableName: String): String
}
