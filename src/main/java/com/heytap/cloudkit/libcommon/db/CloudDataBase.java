/*
 * Hands out one shared SQLite helper for the cloud layer, built for the context held in
 * CloudConfigHolder. getDatabase caches the helper together with the context it was made for, and
 * builds a fresh CloudPublicBase when that context changes.
 */
package com.heytap.cloudkit.libcommon.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import config.CloudConfigHolder;

/** The cloud layer's SQLite databases, one per type, for the current app context. */
public abstract class CloudDataBase extends SQLiteOpenHelper {
    private static CloudDataBase publicBase;
    private static Context baseContext;

    protected CloudDataBase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Synchronized so two threads can't build two helpers at once; the context is compared by
     * identity, so any other Context object causes a rebuild.
     */
    public static synchronized CloudDataBase getDatabase(CloudDataBaseType type) {
        Context context = CloudConfigHolder.getContext();
        if (publicBase == null || baseContext != context) {
            publicBase = new CloudPublicBase(context);
            baseContext = context;
        }
        return publicBase;
    }
}
