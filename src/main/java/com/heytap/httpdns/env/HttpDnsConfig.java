/*
 * Holds a client's fixed HTTP-DNS switches and device details. Missing text becomes an empty
 * string, so no getter returns null. The inner white list is the one mutable part, and callers
 * fill it in place.
 */
package com.heytap.httpdns.env;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** HTTP-DNS settings of a client: on or off, the device region and app version, domain units. */
public class HttpDnsConfig {
    private final boolean enableHttpDns;
    private final String region;
    private final String appVersion;
    private final boolean enableDnUnitSet;
    private final List<String> innerWhiteList = new ArrayList<>();

    public HttpDnsConfig(boolean enableHttpDns, String region, String appVersion, boolean enableDnUnitSet) {
        this.enableHttpDns = enableHttpDns;
        // A null region becomes "", so getRegionUpper needs no null check.
        this.region = region == null ? "" : region;
        this.appVersion = appVersion == null ? "" : appVersion;
        this.enableDnUnitSet = enableDnUnitSet;
    }

    public boolean getEnableHttpDns() {
        return enableHttpDns;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionUpper() {
        // Locale.ROOT keeps the result independent of the device locale: "in" gives "IN" even
        // under a Turkish locale, where the default rules would give a dotted capital I.
        return region.toUpperCase(Locale.ROOT);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isEnableDnUnitSet() {
        return enableDnUnitSet;
    }

    /** Hosts that are always on the white list. */
    public List<String> getInnerWhiteList() {
        // This is the live list, empty at first, so anything a caller adds changes this config.
        return innerWhiteList;
    }

    /** The extra part of cache keys and route data; none is set here. */
    public String aug() {
        return "";
    }
}
