/*
 * Build-time switches, inlined into callers as constants.
 */
package featureflags

object FeatureFlags {
    /** Whether the foreign-number rules (and the move of the old foreign areas into them) are built in. */
    const val FOREIGN_INFO_ENABLED = true
}
