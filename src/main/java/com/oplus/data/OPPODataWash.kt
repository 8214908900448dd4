/*
 * Implements DataWashCallback with getValue always returning null and washData leaving the
 * database untouched.
 */
package com.oplus.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import datawash.DataWashCallback

class OPPODataWash: DataWashCallback {
    override fun getValue(key: String): Any? {
        return null
    }

    override fun washData(db: SQLiteDatabase, context: Context) {

    }
}
