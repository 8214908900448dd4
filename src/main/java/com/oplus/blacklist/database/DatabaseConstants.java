/*
 * Gathers the content URIs through which the app reads and writes its blacklist tables. Each table
 * URI is the authority URI with the table name appended as one path segment, so all of them
 * resolve to the same provider. The nested holders group each table's URI with its column list,
 * and the class keeps no state and cannot be instantiated.
 */
package com.oplus.blacklist.database;

import android.net.Uri;

/**
 * The blacklist store's authority and the URIs of its tables (see {@link BlackListProvider}).
 */
public final class DatabaseConstants {
    public static final String AUTHORITY = "com.oplus.blacklistapp.database";
    /**
     * Built once from AUTHORITY, and every URI below is derived from it, so changing the authority
     * string moves all of them together.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /** Pseudo base stations: _id, cell_id, station_name, address, date, is_read, count, latitude, longitude. */
    public static final Uri sUriPseudoBaseStation = Uri.withAppendedPath(AUTHORITY_URI, "pseudo_base_station");

    /** Query parameter ("true") of cloud sync's own calls: they see deleted rows and delete for real. */
    public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

    private DatabaseConstants() {
    }

    /** Keywords: keyword, slot_id, type (0 blocked, 1 allowed). */
    public static final class KeyWord {
        /**
         * kw_list holds both blocked and allowed keywords, and readers tell them apart by the type
         * column, as the sync agent does with type=0 and type=1.
         */
        public static final Uri URI_KW_LIST = Uri.withAppendedPath(AUTHORITY_URI, "kw_list");
    }

    /** Special names let through: SpecialName, slot_id. */
    public static final class SpecialName {
        public static final Uri URI_SN_LIST = Uri.withAppendedPath(AUTHORITY_URI, "sn_list");
    }

    /** Blocked areas: area_id, equal_id, slot_id. */
    public static final class BlackListArea {
        public static final Uri URI_AREA_LIST = Uri.withAppendedPath(AUTHORITY_URI, "area_list");
    }

    /** Blocked countries: country_code, slot_id. */
    public static final class BlackListAreaForCountry {
        public static final Uri URI_AREA_LIST_FOR_COUNTRY = Uri.withAppendedPath(AUTHORITY_URI, "area_list_for_country");
    }

    /** Call-record custom list: number, name, photo_id, contactID, reverse_number. */
    public static final class CallRecordCustomList {
        public static final Uri URI_LIST = Uri.withAppendedPath(AUTHORITY_URI, "call_record_custom_list");
    }
}
