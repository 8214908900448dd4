/*
 * Inserts track rows through the SQLiteOpenHelper it is given.
 */
package com.heytap.cloudkit.libcommon.db.track;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

/** Writes track rows to the public database. */
public class CloudTrackDao {
    private final SQLiteOpenHelper helper;

    public CloudTrackDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Returns the new row id, or -1 on failure. */
    public long insert(CloudTrackEntity entity) {
        // track_id is left out so SQLite assigns it; the first getWritableDatabase call opens the
        // file, creating it and running onCreate if needed.
        ContentValues values = new ContentValues();
        values.put("track_content", entity.getTrackContent());
        values.put("track_type", entity.getTrackType());
        return helper.getWritableDatabase().insert(CloudTrackEntity.TABLE_NAME, null, values);
    }
}
