/*
 * Serves other processes through a ContentProvider that inserts track records into the public
 * database and reads or writes CloudKeyValueStore entries through call(). onCreate initializes
 * CloudConfigHolder and registers one URI pattern under the track URI's authority. insert handles
 * only that pattern and returns null for any other URI. call() dispatches by method name to
 * handlers, which read the key, value and data type from fixed Bundle keys and answer with a
 * Bundle, or with null when extras is null. query, delete, update and getType serve nothing and
 * return null or 0.
 */
package com.heytap.cloudkit.libcommon.provider;

import config.CloudConfigHolder;

import logging.LogUtil;

import keyvalue.CloudKeyValueStore;

import sync.CloudSyncController;
import sync.CloudUriProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.db.CloudDataBaseType;
import com.heytap.cloudkit.libcommon.db.CloudPublicBase;
import com.heytap.cloudkit.libcommon.db.track.CloudTrackEntity;
import com.heytap.cloudkit.libsync.service.CloudDataType;

/**
 * 跨进程数据库相关的provider
 */
public class CloudAcrossProcDataProvider extends ContentProvider {

    private static final String TAG = "CloudAcrossProcDataProvider";
    /**
     * Bundle keys shared by callers and handlers: the entry name, the value (sent in set requests
     * and returned in get replies), and a data-type string that is compared against
     * CloudDataType.PRIVATE.
     */
    public static final String BUNDLE_KEY_SPKEY = "bundle_key_spkey";
    public static final String BUNDLE_KEY_SPVALUE = "bundle_key_spvalue";
    public static final String BUNDLE_KEY_SPDATATYPE = "bundle_key_spdatatype";

    public UriMatcher uriMatcher;
    /**
     * Match code for the track-entity path. Any other URI yields UriMatcher.NO_MATCH (-1) and
     * reaches the default branch of insert.
     */
    private static final int MATCH_TRACK_ENTITY = 2;

    @Override
    public boolean onCreate() {
        CloudConfigHolder.init(getContext());
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = CloudUriProvider.getTrackUri().getAuthority();
        // Only this path under the authority is matched, so other paths under the same authority
        // insert nothing.
        uriMatcher.addURI(authority, "/public/CloudTrackEntity", MATCH_TRACK_ENTITY);
        LogUtil.info(TAG, "CloudAcrossProcDataProvider onCreate: ProcessId:" + Process.myPid());

        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        LogUtil.debug(TAG, "insert uri = " + uri);
        switch (uriMatcher.match(uri)) {
            case MATCH_TRACK_ENTITY:
                result = insertTrackEntity(values);
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Converts values to a CloudTrackEntity and inserts it through the public database's track
     * DAO. A positive row id counts as success: needSync is set to false, and the id is appended
     * to the track URI, so id 42 returns the track URI followed by /42. Null values, or an id of 0
     * or less, return null.
     */
    public final Uri insertTrackEntity(ContentValues values) {
        if (null == values) {
            return null;
        }

        CloudTrackEntity cloudTrackEntity = CloudTrackEntity.parseContentValue(values);

        long id = ((CloudPublicBase) CloudDataBase.getDatabase(CloudDataBaseType.PUBLIC)).getTrackDao().insert(cloudTrackEntity);
        if (id > 0) {
            LogUtil.debug(TAG, "insert track success row id = " + id);
            CloudSyncController.getInstance().setNeedSync(false);
        }

        return id > 0 ? Uri.withAppendedPath(CloudUriProvider.getTrackUri(), String.valueOf(id)) : null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        LogUtil.info(TAG, "CloudAcrossProcDataProvider: , ProcessId: " + Process.myPid() + ", method:" + method);
        if ("setString".equals(method)) {
            return handleSetString(extras);
        } else if ("getString".equals(method)) {
            return handleGetString(extras);
        } else if ("getBoolean".equals(method)) {
            return handleGetBoolean(extras);
        } else if ("setBoolean".equals(method)) {
            return handleSetBoolean(extras);
        } else if ("setInt".equals(method)) {
            return handleSetInt(extras);
        } else if ("getInt".equals(method)) {
            return handleGetInt(extras);
        }
        // Unrecognized method names go to ContentProvider.call, which returns null by default.
        return super.call(method, arg, extras);
    }

    public final Bundle handleGetInt(Bundle extras) {
        if (extras == null) {
            LogUtil.error(TAG, "getIntkeyValue: extras == null  ProcessId: " + Process.myPid());
            return null;
        }

        Bundle bundle = new Bundle();
        String key = extras.getString(BUNDLE_KEY_SPKEY);
        String dataType = extras.getString(BUNDLE_KEY_SPDATATYPE);
        // Only the exact PRIVATE type string selects the private store. A null, missing or any
        // other data type reads the public store.
        int value = CloudKeyValueStore.getInt(key, CloudDataType.PRIVATE.getType().equals(dataType) ? CloudDataType.PRIVATE : CloudDataType.PUBLIC);
        bundle.putInt(BUNDLE_KEY_SPVALUE, value);
        LogUtil.info(TAG, "getIntkeyValue: , ProcessId: " + Process.myPid() + "," + key + " " + value + " " + dataType);
        return bundle;
    }

    public final Bundle handleSetInt(Bundle extras) {
        if (extras == null) {
            LogUtil.error(TAG, "setInt extras == null");
            return null;
        }

        String key = extras.getString(BUNDLE_KEY_SPKEY);
        // Bundle.getInt returns 0 when the value key is absent, so a request without a value
        // stores 0.
        int value = extras.getInt(BUNDLE_KEY_SPVALUE);

        String dataType = extras.getString(BUNDLE_KEY_SPDATATYPE);

        CloudDataType cloudDataType = CloudDataType.PRIVATE.getType().equals(dataType) ? CloudDataType.PRIVATE : CloudDataType.PUBLIC;
        CloudKeyValueStore.setInt(key, value, cloudDataType);
        LogUtil.info(TAG, "setIntKeyValue: , ProcessId: " + Process.myPid() + "," + key + " " + value + ",, " + dataType);

        return new Bundle();
    }

    /**
     * The boolean and string handlers always use the public store and ignore any data type in
     * extras. A missing value reads as false through Bundle.getBoolean.
     */
    public final Bundle handleSetBoolean(Bundle extras) {

        if (extras == null) {
            LogUtil.error(TAG, "setBooleankeyValue extras == null");
            return null;
        }

        String key = extras.getString(BUNDLE_KEY_SPKEY);
        boolean value = extras.getBoolean(BUNDLE_KEY_SPVALUE);

        CloudKeyValueStore.setBoolean(key, value, CloudDataType.PUBLIC);
        LogUtil.info(TAG, "setBooleankeyValue: , ProcessId: " + Process.myPid() + "," + key + " " + value);

        return new Bundle();
    }

    public final Bundle handleGetBoolean(Bundle extras) {
        // The reply Bundle is allocated before the null check, and on null extras it is dropped
        // and null is returned.
        Bundle bundle = new Bundle();

        if (extras == null) {
            LogUtil.error(TAG, "getBooleankeyValue: extras == null ProcessId: " + Process.myPid());
            return null;
        }

        String key = extras.getString(BUNDLE_KEY_SPKEY);
        // false is passed as the default argument when reading this key from the public store.
        boolean value = CloudKeyValueStore.getBoolean(key, false, CloudDataType.PUBLIC);
        bundle.putBoolean(BUNDLE_KEY_SPVALUE, value);
        LogUtil.info(TAG, "getBooleankeyValue: , ProcessId: " + Process.myPid() + "," + key + " " + value);
        return bundle;
    }

    public final Bundle handleGetString(Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras == null) {
            LogUtil.error(TAG, "getString extras == null");
            return null;
        }

        String key = extras.getString(BUNDLE_KEY_SPKEY);
        String value = CloudKeyValueStore.getString(key, CloudDataType.PUBLIC);
        bundle.putString(BUNDLE_KEY_SPVALUE, value);
        // Logging is skipped only for this key, compared case-insensitively, so its value stays
        // out of the log while still being returned.
        if (!"cloudkit_key_rsa_public_k".equalsIgnoreCase(key)) {
            LogUtil.info(TAG, "getCloudKeyValue: , ProcessId: " + Process.myPid() + "," + key + " " + value);
        }

        return bundle;
    }

    public final Bundle handleSetString(Bundle extras) {
        if (extras == null) {
            LogUtil.error(TAG, "setStringKeyValue extras == null");
            return null;
        }

        String key = extras.getString(BUNDLE_KEY_SPKEY);
        // A missing value arrives as null and is passed unchanged to setString.
        String value = extras.getString(BUNDLE_KEY_SPVALUE);

        CloudKeyValueStore.setString(key, value, CloudDataType.PUBLIC);
        // Same logging exclusion as in handleGetString. The write itself happens regardless of the
        // key.
        if (!"cloudkit_key_rsa_public_k".equalsIgnoreCase(key)) {
            LogUtil.info(TAG, "setStringKeyValue: , ProcessId: " + Process.myPid() + "," + key + " " + value);
        }

        return new Bundle();
    }
}
