/*
 * A null-to-empty extension for nullable strings, matching toSafeString in NetUtil.
 */
package util

fun String?.toNonNull(): String = this ?: ""
