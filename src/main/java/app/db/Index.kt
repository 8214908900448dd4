/*
 * Declares index column names, usable only nested inside Table's indices.
 */
package app.db

@Target()
@Retention(AnnotationRetention.BINARY)
annotation class Index(vararg val value: String)
