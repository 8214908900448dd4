package com.oplus.blacklistapp.countryintercept;

/**
 * The countries a slot lets through from its foreign-number block.
 */
public class PhoneNoInquireDataForCountryUtil {
    /** The default-preferences key of the slot's let-through country codes; type 0 calls, 1 messages. */
    public static String getUnblockCountryIsoKey(int type, int slotId) {
        return "harass_intercept_" + (type == 1 ? "sms" : "call") + "_foreign_number_unblock_country_" + slotId;
    }
}
