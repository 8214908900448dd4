/*
 * Answers false for every host, so no host is ever whitelisted.
 */
package api

/** Hosts kept off the allnet resolver; none unless the app registers its own checker. */
class DefaultWhiteListChecker : WhiteListChecker {
    override fun isInWhiteList(host: String): Boolean = false
}
