// Stand-in for the vendor database library over SQLite: each entity class is a table (name from
// app.db.Table), its fields are the columns in snake_case, and "_id" is the row id.
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.db.Table
import dbquery.QueryParam
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import tapdb.DatabaseAction
import tapdb.DatabaseConfig

class TapDatabase(context: Context, private val config: DatabaseConfig) : ITapDatabase {
    private val helper = object : SQLiteOpenHelper(context, config.name, null, config.version) {
        override fun onCreate(db: SQLiteDatabase) {
            config.entities.forEach { entity ->
                val columns = columns(entity).joinToString(", ") { (name, field) ->
                    when {
                        name == "_id" -> "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                        field.type == String::class.java -> "$name TEXT"
                        else -> "$name INTEGER"
                    }
                }
                db.execSQL("CREATE TABLE IF NOT EXISTS ${table(entity)} ($columns)")
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            config.entities.forEach { db.execSQL("DROP TABLE IF EXISTS ${table(it)}") }
            onCreate(db)
        }
    }

    private val db get() = helper.writableDatabase

    fun j(): SQLiteOpenHelper = helper

    /** Runs the action in one transaction, committed when it answers true. */
    fun i(action: DatabaseAction) {
        val db = db
        db.beginTransaction()
        try {
            if (action.execute(this)) db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Deletes the entity's rows that match; the count deleted. */
    fun b(where: String?, entity: Class<*>): Int = db.delete(table(entity), where, null)

    override fun e(sql: String) = db.execSQL(sql)

    override fun <T> d(param: QueryParam, entity: Class<T>): List<T>? =
        db.query(table(entity), null, param.selection, param.selectionArgs, null, null, param.orderBy, param.limit).use { cursor ->
            val columns = columns(entity)
            generateSequence { if (cursor.moveToNext()) read(cursor, entity, columns) else null }.toList()
        }

    /** Inserts the entities (a zero _id is left to SQLite); the count inserted. */
    override fun c(entities: List<Any>, type: ITapDatabase.InsertType): Int = entities.count { entity ->
        val values = ContentValues()
        columns(entity.javaClass).forEach { (name, field) ->
            when (val value = field.get(entity)) {
                null -> values.putNull(name)
                is Long -> if (name != "_id" || value != 0L) values.put(name, value)
                is Int -> values.put(name, value)
                is Boolean -> values.put(name, value)
                else -> values.put(name, value.toString())
            }
        }
        db.insertWithOnConflict(table(entity.javaClass), null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L
    }

    override fun a(values: ContentValues, where: String?, entity: Class<*>): Int = db.update(table(entity), values, where, null)

    private fun <T> read(cursor: Cursor, entity: Class<T>, columns: List<Pair<String, Field>>): T {
        val row = entity.getDeclaredConstructor().newInstance()
        columns.forEach { (name, field) ->
            val index = cursor.getColumnIndex(name)
            if (index < 0 || cursor.isNull(index)) return@forEach
            field.set(row, when (field.type) {
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
                else -> cursor.getString(index)
            })
        }
        return row
    }

    private companion object {
        fun table(entity: Class<*>): String = entity.getAnnotation(Table::class.java)?.tableName?.ifEmpty { null } ?: entity.simpleName

        /** The stored fields of the class and its superclasses, with their column names. */
        fun columns(entity: Class<*>): List<Pair<String, Field>> =
            generateSequence<Class<*>>(entity) { it.superclass }.takeWhile { it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
                .map { field ->
                    field.isAccessible = true
                    Pair(field.name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase(), field)
                }.toList()
    }
}
