/*
 * Converts tracking events to and from database row values for the CloudTrackEntity table.
 * parseTrackEvent stamps the event's parameters with a time and a unique id, serializes them to
 * JSON and stores them with the event type. parseContentValue reads the content and the type back
 * into an entity.
 */
package com.heytap.cloudkit.libcommon.db.track;

import logging.LogUtil;

import app.util.JsonUtil;

import android.content.ContentValues;
import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudTimeUtil;

import java.util.Map;
import java.util.UUID;

import androidx.annotation.Keep;

@Keep
public class CloudTrackEntity {

    public static final String TABLE_NAME = "CloudTrackEntity";
    /**
     * Column keys used by both conversion directions; renaming one breaks reading rows that were
     * written under the old key.
     */
    private static final String KEY_TRACK_ID = "track_id";
    private static final String KEY_TRACK_CONTENT = "track_content";
    private static final String KEY_TRACK_TYPE = "track_type";
    private String trackContent; // 上报的数据信息

    private long trackId;

    private int trackType;

    /**
     * trackId is not read from the values here and stays 0 until setTrackId is called.
     */
    public static CloudTrackEntity parseContentValue(ContentValues values) {
        CloudTrackEntity entity = new CloudTrackEntity();
        entity.setTrackContent(values.getAsString(KEY_TRACK_CONTENT));
        entity.setTrackType(values.getAsInteger(KEY_TRACK_TYPE));
        return entity;
    }

    public static ContentValues parseTrackEvent(TrackEvent trackEvent) {
        ContentValues values = new ContentValues();

        Map<String,Object> params = trackEvent.getParams();

        // Both keys are written into the map returned by getParams and overwrite any existing
        // entries with the same name.
        params.put("timestamp", CloudTimeUtil.getCurrentTime());

        // Removing the four hyphens turns the 36-character UUID text into 32 hex characters.
        params.put("uniqId", UUID.randomUUID().toString().replaceAll("[-]", ""));

        String json = JsonUtil.toJson(params);

        // A null or empty JSON result gives null instead of a row, so callers must handle a null
        // return.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LogUtil.d("CloudTrackUtils","insert = "+json);

        values.put(KEY_TRACK_CONTENT, json);
        // The type is stored as its enum ordinal, so reordering that enum's constants changes how
        // earlier rows are read.
        values.put(KEY_TRACK_TYPE, trackEvent.getType().ordinal());
        return values;
    }

    public String getTrackContent() {
        return trackContent;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackContent(String trackContent) {
        this.trackContent = trackContent;
    }

    public void setTrackId(long id) {
        this.trackId = id;
    }

    public void setTrackType(int type) {
        this.trackType = type;
    }
}
