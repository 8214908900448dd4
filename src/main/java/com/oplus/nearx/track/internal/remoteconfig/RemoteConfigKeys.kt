/*
 * Builds the RemoteConfigKey for each remote config that an app uses. Each key holds the appId, a
 * product id and a config code. The test flag picks the test variant. For example,
 * compassConfig(1234, true) gives the product "compass_1234_test" and the code
 * "BUSINESS_1234_CONFIG". The compass-based keys share one product id per app and differ only in
 * their config code.
 */
package com.oplus.nearx.track.internal.remoteconfig

import configs.RemoteConfigKey

object RemoteConfigKeys {

    fun compassConfig(appId: Long, test: Boolean): RemoteConfigKey =
        with(appId) {
            RemoteConfigKey(
                this,
                if (test) String.format("compass_%s_test", this) else String.format("compass_%s", this),
                String.format("BUSINESS_%s_CONFIG", this),
            )
        }

    fun banListConfig(appId: Long, test: Boolean): RemoteConfigKey =
        with(appId) {
            RemoteConfigKey(
                this,
                if (test) String.format("compass_%s_test", this) else String.format("compass_%s", this),
                String.format("BUSINESS_%s_BanList_V3", this)
            )
        }

    fun eventRuleConfig(appId: Long, test: Boolean): RemoteConfigKey =
        with(appId) {
            RemoteConfigKey(
                this,
                if (test) String.format("compass_%s_test", this) else String.format("compass_%s", this),
                String.format("BUSINESS_%s_EventRule_V3", this)
            )
        }

    /**
     * Here the product id is fixed and only the config code changes with test. This is the reverse
     * of the compass-based keys.
     */
    fun trackGlobalConfig(appId: Long, test: Boolean): RemoteConfigKey =
        with(appId) {
            RemoteConfigKey(
                this,
                "50351",
                if (test) "TrackGlobalConfig3_test" else "TrackGlobalConfig3"
            )
        }


    /**
     * The product id is fixed. The test flag adds a _TEST suffix to the config code.
     */
    fun domainConfig(appId: Long, test: Boolean): RemoteConfigKey =
        with(appId) {
            RemoteConfigKey(
                this,
                "global-domain_1281",
                if (test) String.format("BUSINESS_%s_DOMAIN_TEST", this) else String.format("BUSINESS_%s_DOMAIN", this)
            )
        }
}
