/*
 * Builds environment names such as "release_cn" (RELEASE in region "cn") and detects the TEST
 * environment.
 */
package com.heytap.httpdns.env

/** The HTTP-DNS service environment of a region. */
class EnvVariant(val env: ApiEnv, val region: String) {
    val envName: String get() = env.name.lowercase() + "_" + region
}

object EnvUtil {
    @JvmStatic
    fun isTestEnv(env: ApiEnv) = env == ApiEnv.TEST
}
