/*
 * The public SQLite database file, version 1, with one table of track rows; CloudTrackDao writes
 * to it through this helper.
 */
package com.heytap.cloudkit.libcommon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.heytap.cloudkit.libcommon.db.track.CloudTrackDao;
import com.heytap.cloudkit.libcommon.db.track.CloudTrackEntity;

/** The public database: the track rows waiting for upload. */
public class CloudPublicBase extends CloudDataBase {
    CloudPublicBase(Context context) {
        super(context, "cloudkit_public.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite hand out ever-growing track ids that are not reused after
        // deletes; content is free text and type an integer.
        db.execSQL("CREATE TABLE " + CloudTrackEntity.TABLE_NAME
                + " (track_id INTEGER PRIMARY KEY AUTOINCREMENT, track_content TEXT, track_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call makes a new DAO, but all of them share this helper and so the same underlying
     * database.
     */
    public CloudTrackDao getTrackDao() {
        return new CloudTrackDao(this);
    }
}
