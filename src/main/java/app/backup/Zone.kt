/*
 * Names a sync zone together with the integer record type it holds.
 */
package app.backup

data class Zone(val name: String, val recordType: Int)
