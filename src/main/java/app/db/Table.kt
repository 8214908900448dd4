/*
 * Runtime-visible class marker giving table name, added version and indices.
 */
package app.db

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Table(val tableName: String = "", val addedVersion: Int = 1, val indices: Array<Index> = [])
