/*
 * Names of the system properties read for the region, kept as constants that are inlined into
 * callers at build time.
 */
package properties

/** The system properties that give the device's region, in the order they are asked. */
object SystemPropertyKey {
    const val primaryRegionKey = "persist.sys.region"
    const val secondaryRegionKey = "ro.product.region"
    const val tertiaryRegionKey = "ro.product.locale.region"
    const val fallbackRegionKey = "persist.sys.country"
    const val operatorRegionKey = "gsm.operator.iso-country"
    const val fallbackOperatorRegionKey = "gsm.sim.operator.iso-country"
}
