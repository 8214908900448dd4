package com.oplus.blacklistapp.countryintercept;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The countries a slot lets through from its foreign-number block.
 */
public class PhoneNoInquireDataForCountryUtil {
    /** The default-preferences key of the slot's let-through country codes; type 0 calls, 1 messages. */
    public static String getUnblockCountryIsoKey(int type, int slotId) {
        return "harass_intercept_" + (type == 1 ? "sms" : "call") + "_foreign_number_unblock_country_" + slotId;
    }

    /** The slot's let-through country codes, joined by commas; "" when there are none. */
    public static String getUnblockCountry(SharedPreferences prefs, int type, int slotId) {
        return String.join(",", prefs.getStringSet(getUnblockCountryIsoKey(type, slotId), Collections.emptySet()));
    }

    /** The country codes of a comma-joined list. */
    public static Set<String> toCountryCodeSet(String countries) {
        return countries.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(countries.split(",")));
    }
}
