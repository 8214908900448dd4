// Stand-in for the vendor database library: the calls open inside a transaction.
package com.heytap.baselib.database

import android.content.ContentValues
import dbquery.QueryParam

interface ITapDatabase {
    enum class InsertType { TYPE_INSERT_IGNORE_ON_CONFLICT }

    /** Rows of the entity's table that match, as entities. */
    fun <T> d(param: QueryParam, entity: Class<T>): List<T>?

    fun c(entities: List<Any>, type: InsertType): Int

    fun a(values: ContentValues, where: String?, entity: Class<*>): Int

    fun e(sql: String)
}
