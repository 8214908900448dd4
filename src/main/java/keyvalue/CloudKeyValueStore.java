/*
 * Stores small values in private SharedPreferences files, one per data type, each named from the
 * type's getType() value. Every call looks the file up again through CloudConfigHolder's context,
 * which must already be set.
 */
package keyvalue;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.cloudkit.libsync.service.CloudDataType;

import config.CloudConfigHolder;

/** The cloud layer's key-value store: one preferences file per data type. */
public class CloudKeyValueStore {
    private static SharedPreferences prefs(CloudDataType type) {
        return CloudConfigHolder.getContext().getSharedPreferences("cloudkit_kv_" + type.getType(), Context.MODE_PRIVATE);
    }

    public static int getInt(String key, CloudDataType type) {
        // An absent key reads as 0; getString gives "" and getBoolean returns the caller's
        // default.
        return prefs(type).getInt(key, 0);
    }

    public static void setInt(String key, int value, CloudDataType type) {
        // apply updates memory at once and writes to disk in the background.
        prefs(type).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, CloudDataType type) {
        return prefs(type).getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value, CloudDataType type) {
        prefs(type).edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, CloudDataType type) {
        return prefs(type).getString(key, "");
    }

    public static void setString(String key, String value, CloudDataType type) {
        prefs(type).edit().putString(key, value).apply();
    }
}
