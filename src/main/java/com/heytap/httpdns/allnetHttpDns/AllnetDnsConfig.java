/*
 * Immutable settings for the allnet resolver; the public final fields and isEnabled read the same
 * switch.
 */
package com.heytap.httpdns.allnetHttpDns;

/** The third-party ("allnet") HTTP-DNS resolver: on or off and its account. Off unless given. */
public class AllnetDnsConfig {
    public final boolean enable;
    public final String appId;
    public final String appKey;
    public final String appSecret;
    public final String region;

    /**
     * The no-argument form turns the resolver off and fills every account field with an empty
     * string rather than null.
     */
    public AllnetDnsConfig() {
        this(false, "", "", "", "");
    }

    public AllnetDnsConfig(boolean enable, String appId, String appKey, String appSecret, String region) {
        this.enable = enable;
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.region = region;
    }

    public boolean isEnabled() {
        return enable;
    }
}
