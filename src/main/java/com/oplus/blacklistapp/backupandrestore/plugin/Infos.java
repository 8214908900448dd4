/*
 * Holds the record types and string constants for this package's backup XML data, with no logic
 * beyond field access. Each record class keeps one row's values behind getters and setters. Some
 * of those getters turn a null string into an empty one, while others return it as stored. The
 * settings record instead exposes package-visible fields preset to sentinel values. The nested
 * *Xml classes give a file name, a records element name and one key per field, but nothing here
 * links a record to its constants, so code that fills or reads records must use the same keys both
 * ways.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

/**
 * Infos only groups nested types; it has no fields or methods of its own, and every nested class
 * is static, so none of them needs an Infos instance.
 */
public class Infos {
    /**
     * One entry of the list kept in the file named by WhiteListXml, with one field per key there;
     * fields start at 0 or null until a setter runs, and no setter checks its value.
     */
    public static class WhiteListInfo {
        private long mId;
        private String mName;
        private String mNumber;
        private String mNote;
        private int mBlockType;
        private long mContactId;
        private long mPhotoId;
        private int mFunctionType;
        private int mListType;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            mId = id;
        }

        /**
         * An unset or null name reads as "", so callers can write or compare it without a null
         * check, but a name set to "" and one never set look the same.
         */
        public String getName() {
            if (mName == null) return "";
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        /**
         * Same null-to-empty rule as getName.
         */
        public String getNumber() {
            if (mNumber == null) return "";
            return mNumber;
        }

        public void setNumber(String number) {
            mNumber = number;
        }

        /**
         * Same null-to-empty rule as getName.
         */
        public String getNote() {
            if (mNote == null) return "";
            return mNote;
        }

        public void setNote(String note) {
            mNote = note;
        }

        /**
         * Returned as stored; setBlockType keeps any int, and an entry never given one reads 0.
         */
        public int getBlockType() {
            return mBlockType;
        }

        public void setBlockType(int blockType) {
            mBlockType = blockType;
        }

        public long getContactId() {
            return mContactId;
        }

        /**
         * Stored without checks; an entry never given a contact id reads 0.
         */
        public void setContactId(long contactID) {
            mContactId = contactID;
        }

        public long getPhotoId() {
            return mPhotoId;
        }

        public void setPhotoId(long photoId) {
            mPhotoId = photoId;
        }

        public int getFunctionType() {
            return mFunctionType;
        }

        public void setFunctionType(int functionType) {
            mFunctionType = functionType;
        }

        public int getListType() {
            return mListType;
        }

        public void setListType(int listType) {
            mListType = listType;
        }
    }

    /**
     * Fields here are package-private with no accessors, so only code in this package can set or
     * read them. Many int fields start at -1, the same number as SettingsDataXml.DEFAULT_VALUE,
     * while others have no initializer and start at 0.
     */
    public static class SettingsDataInfo {
        /**
         * The overall thresholds that bound the category thresholds start unbounded, so a backup
         * without them keeps its category thresholds. The category threshold fields have no
         * initializer, so they start at 0, not -1. A 0 here cannot be told apart from a real
         * stored 0.
         */
        int mHarassInterceptMarkNumber = Integer.MAX_VALUE;
        int mHarassInterceptMarkNumberSlot1 = Integer.MAX_VALUE;
        int mHarassInterceptMarkNumberFraud;
        int mHarassInterceptMarkNumberHarassment;
        int mHarassInterceptMarkNumberAdvertising;
        int mHarassInterceptMarkNumberIntermediary;
        int mHarassInterceptMarkNumberFraudSlot1;
        int mHarassInterceptMarkNumberHarassmentSlot1;
        int mHarassInterceptMarkNumberAdvertisingSlot1;
        int mHarassInterceptMarkNumberIntermediarySlot1;
        /**
         * These four *Key int fields start at 0, unlike the similarly named
         * mHarassInterceptMark*Key group further down, which starts at -1; mixing the two groups
         * up changes which default a reader sees.
         */
        int mHarassInterceptMarkNumberFraudKey;
        int mHarassInterceptMarkNumberHarassmentKey;
        int mHarassInterceptMarkNumberAdvertisingKey;
        int mHarassInterceptMarkNumberIntermediaryKey;
        int mNationAntiFraudStatus = -1;
        int mInterceptAttribution = -1;
        int mInterceptMarkedNumber = -1;
        int mInterceptSpecialNameNumber = -1;
        /**
         * Unlike most settings this is a String, and null means no value was set.
         */
        String mAccountSync = null;
        int mInterceptNotificationOptions = -1;
        int mInterceptUnknown = -1;
        int mInterceptRingOne = -1;
        int mInterceptAllStranger = -1;
        int mInterceptAllIncoming = -1;
        int mUseSim1Rules = -1;
        /**
         * Boxed Booleans allow three states: null when unset, true, or false. Auto-unboxing a null
         * into a boolean throws NullPointerException, so a reader must test for null first.
         */
        Boolean mInterceptMarkInfoEnable = null;
        Boolean mInterceptSMSEnable = null;
        /**
         * A primitive boolean with no unset state: a missing value and an explicit false both read
         * false.
         */
        boolean isNewInterceptNotification = false;
        /**
         * Call and SMS options each have _0 and _1 variants, and all four start at -1
         * independently of mInterceptNotificationOptions.
         */
        int mInterceptNotificationOptionsCall_0 = -1;
        int mInterceptNotificationOptionsCall_1 = -1;
        int mInterceptNotificationOptionsSMS_0 = -1;
        int mInterceptNotificationOptionsSMS_1 = -1;
        int mHarassInterceptMarkFraudKey = -1;
        int mHarassInterceptMarkHarassmentKey = -1;
        int mHarassInterceptMarkAdvertisingKey = -1;
        int mHarassInterceptMarkIntermediaryKey = -1;
        int mInterceptForeignNumber = -1;
        int mNotInterceptForeignRoamingNumber = -1;
        /**
         * The four unblock-country strings start null, so an absent value is null rather than "".
         */
        String mInterceptCallForeignNumberUnblockCountrySlot0 = null;
        String mInterceptCallForeignNumberUnblockCountrySlot1 = null;
        String mInterceptSmsForeignNumberUnblockCountrySlot0 = null;
        String mInterceptSmsForeignNumberUnblockCountrySlot1 = null;
        int mInterceptCallForwardingNumber = -1;

        /**
         * These fields and the schedule fields below have no initializer, so they start at 0, not
         * -1. For them, an unset value and a stored 0 look the same.
         */
        int mNotInterceptCredibleStrangers;
        int mNotInterceptRepeatCall;

        /**
         * No range check applies: hours and minutes take any int. Left unset, both slots read day
         * mask 0 and times 00:00 to 00:00.
         */
        int mOpenDaysSlot0;
        int mOpenDaysSlot1;
        int mOpenStartHourSlot0;
        int mOpenStartMinuteSlot0;
        int mOpenEndHourSlot0;
        int mOpenEndMinuteSlot0;
        int mOpenStartHourSlot1;
        int mOpenStartMinuteSlot1;
        int mOpenEndHourSlot1;
        int mOpenEndMinuteSlot1;

        int mAutoOpenAndClose;
    }

    /**
     * Same shape as WhiteListInfo without its note, block, function and list types; the string
     * getters again map null to "".
     */
    public static class CallRecordCustomListInfo {

        private long mId;

        private String mName;

        private String mNumber;

        private long mContactId;

        private long mPhotoId;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            mId = id;
        }

        /**
         * An unset name reads "", the same as a name set to "".
         */
        public String getName() {
            if (mName == null) {
                return "";
            }
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        /**
         * An unset number reads "" rather than null.
         */
        public String getNumber() {
            if (mNumber == null) {
                return "";
            }
            return mNumber;
        }

        public void setNumber(String number) {
            mNumber = number;
        }

        public long getContactId() {
            return mContactId;
        }

        public void setContactId(long contactID) {
            mContactId = contactID;
        }

        public long getPhotoId() {
            return mPhotoId;
        }

        public void setPhotoId(long photoId) {
            mPhotoId = photoId;
        }
    }

    /**
     * Unlike the other list records, its string getters return null as stored when unset. Numeric
     * fields start at 0, so latitude and longitude read 0.0 until set.
     */
    public static class PseudoBaseStationInfo{
        String mStationName;
        String mAddress;
        double mLatitude;
        double mLongitude;
        int mCellID;
        int mCount;
        /**
         * Stored as an int, and set independently of mCount; nothing here keeps one within the
         * other.
         */
        int mReadCount;
        long mDate;

        public String getStationName() {
            return mStationName;
        }

        public void setStationName(String stationName) {
            mStationName = stationName;
        }

        public String getAddress() {
            return mAddress;
        }

        public void setAddress(String address) {
            mAddress = address;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public void setLatitude(double latitude) {
            mLatitude = latitude;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public void setLongitude(double longitude) {
            mLongitude = longitude;
        }

        public int getCellID() {
            return mCellID;
        }

        public void setCellID(int cellID) {
            mCellID = cellID;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            mCount = count;
        }

        public int getReadCount() {
            return mReadCount;
        }

        public void setReadCount(int readCount) {
            mReadCount = readCount;
        }

        public long getDate() {
            return mDate;
        }

        public void setDate(long date) {
            mDate = date;
        }
    }

    /**
     * Pairs a country code with a slot id; an unset code reads null, and an unset slot reads 0.
     */
    public static class CountryListInfo {
        String mCountryCode;
        int mSlotId;

        public String getCountryCode() {
            return mCountryCode;
        }

        public void setCountryCode(String countryCode) {
            mCountryCode = countryCode;
        }

        public int getSlotId() {
            return mSlotId;
        }

        public void setSlotId(int simSlot) {
            mSlotId = simSlot;
        }
    }

    /**
     * Same shape as CountryListInfo, with an area id in place of a country code.
     */
    public static class AreaListInfo {
        String mAreaId;
        int mSlotId;

        public String getAreaId() {
            return mAreaId;
        }

        public void setAreaId(String areaId) {
            mAreaId = areaId;
        }

        public int getSlotId() {
            return mSlotId;
        }

        public void setSlotId(int simSlot) {
            mSlotId = simSlot;
        }
    }

    /**
     * Same shape again, carrying a special name string; it reads null when unset.
     */
    public static class SpecialNameInfo {
        String mSpecialName;
        int mSlotId;

        public String getSpecialName() {
            return mSpecialName;
        }

        public void setSpecialName(String specialName) {
            mSpecialName = specialName;
        }

        public int getSlotId() {
            return mSlotId;
        }

        public void setSlotId(int simSlot) {
            mSlotId = simSlot;
        }
    }

    /**
     * The explicit 0 for mType equals the value an uninitialized int field would get anyway.
     */
    public static class KeywordInfo {
        String mKeyword;
        int mType = 0;
        int mSlotId;

        public String getKeyword() {
            return mKeyword;
        }

        public void setKeyword(String keyword) {
            mKeyword = keyword;
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            mType = type;
        }

        public int getSlotId() {
            return mSlotId;
        }

        public void setSlotId(int simSlot) {
            mSlotId = simSlot;
        }
    }

    /**
     * Each key constant gives the XML name for one WhiteListInfo field. For example,
     * BLACKLIST_CONTACTID is "contactID" and BLACKLIST_PHOTOID is "photo_id", so the key names do
     * not all follow the same spelling pattern.
     */
    public static class WhiteListXml{
        public static final String FILE_NAME = "whitelist_backup.xml";
        public static final String WHITELIST_RECORD = "WHITELIST_RECORDS";
        public static final String BLACKLIST_ID = "_id";
        public static final String BLACKLIST_NAME = "name";
        public static final String BLACKLIST_NUMBER = "number";
        public static final String BLACKLIST_NOTE = "note";
        public static final String BLACKLIST_BLOCK_TYPE = "block_type";
        public static final String BLACKLIST_CONTACTID = "contactID";
        public static final String BLACKLIST_PHOTOID = "photo_id";
        public static final String BLACKLIST_FUNCTION_TYPE = "function_type";
        public static final String BLACKLIST_LISTTYPE = "list_type";
    }

    /**
     * Besides keys for every CallRecordCustomListInfo field, this has REVERSE_NUMBER, which has no
     * matching field in that class.
     */
    public static class CallRecordCustomListXml{
        public static final String FILE_NAME = "call_record_custom_list.xml";
        public static final String LIST_RECORDS = "CALL_RECORD_CUSTOM_LIST_RECORDS";
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String REVERSE_NUMBER = "reverse_number";
        public static final String CONTACTID = "contactID";
        public static final String PHOTOID = "photo_id";
    }

    /**
     * Eight keys for the eight PseudoBaseStationInfo fields; IS_READ is the key that pairs with
     * the int mReadCount.
     */
    public static class PseudoBaseStationListXml{
        public static final String FILE_NAME = "pseudo_base_station_list.xml";
        public static final String BASE_STATION_RECORDS = "STATION_RECORDS";
        public static final String BASE_STATION_NAME = "station_name";
        public static final String ADDRESS = "address";
        public static final String CELL_ID = "cell_id";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String COUNT = "count";
        public static final String IS_READ = "is_read";
        public static final String DATE = "date";
    }

    /**
     * Two file names split country lists by slot. The AREALIST_* constant names match
     * AreaListXml's, but the values differ ("COUNTRYLIST_RECORDS", "country_code"), so code must
     * qualify them with the right class name.
     */
    public static class CountryListXml{
        public final static String FILE_NAME_SLOT0 = "country_list_slot0.xml";
        public final static String FILE_NAME_SLOT1 = "country_list_slot1.xml";
        public final static String AREALIST_RECORDS = "COUNTRYLIST_RECORDS";
        public final static String AREALIST_ID = "country_code";
        public final static String SLOT_ID = "slot_id";
    }

    /**
     * FILE_NAME carries no slot suffix while FILE_NAME_SLOT1 does; SpecialNameXml and KeywordXml
     * follow the same naming.
     */
    public static class AreaListXml{
        public final static String FILE_NAME = "area_list.xml";
        public final static String FILE_NAME_SLOT1 = "area_list_slot1.xml";
        public final static String AREALIST_RECORDS = "AREALIST_RECORDS";
        public final static String AREALIST_ID = "area_id";
        public final static String SLOT_ID = "slot_id";
    }

    public static class SpecialNameXml{
        public final static String FILE_NAME = "special_name.xml";
        public final static String FILE_NAME_SLOT1 = "special_name_slot1.xml";
        public final static String SPECIAL_NAME_RECORDS = "SPECIAL_NAME_RECORDS";
        /**
         * Mixed case, unlike the other keys; XML element and attribute names are case-sensitive,
         * so a reader must match "SpecialName" exactly.
         */
        public final static String SPECIAL_NAME = "SpecialName";
        public final static String SLOT_ID = "slot_id";
    }

    public static class KeywordXml{
        public final static String FILE_NAME = "keyword.xml";
        public final static String FILE_NAME_SLOT1 = "keyword_slot1.xml";
        /**
         * KeywordXml has two record element names, KEYWORD_RECORDS and KEYWORD_WT_RECORDS, over
         * the same keyword, type and slot keys.
         */
        public final static String KEYWORD_RECORDS = "KEYWORD_RECORDS";
        public final static String KEYWORD_WT_RECORDS = "KEYWORD_WT_RECORDS";
        public final static String KEYWORD = "keyword";
        public final static String TYPE = "type";
        public final static String SLOT_ID = "slot_id";
    }

    public static class SettingsDataXml{
        public static final String FILE_NAME = "settings_data.xml";
        public static final String SETTINGS_DATA = "SETTINGS_DATA";
        /**
         * The current "_v2" key and the old key without it are both defined, so code reading a
         * backup can look for either name.
         */
        public static final String HARASS_INTERCEPT_MARKED_NUMBER = "harass_intercept_marked_number_v2";
        public static final String HARASS_INTERCEPT_MARKED_NUMBER_OLD = "harass_intercept_marked_number";
        public static final String HARASS_INTERCEPT_SPECIAL_NAME_NUMBER = "harass_intercept_special_name_number";
        public static final String CLOUD_SYNC = "blacklist_cloud_sync";
        public static final String NATIONAL_ANTI_FRAUD_SERVICE_ENABLED = "national_anti_fraud_service_enabled";
        public static final String INTERCEPT_NOTIFICATION_OPTIONS = "oplus_customize_comm_phone_intercept_notify";
        /**
         * DEFAULT_VALUE_INTERCEPT_NOTIFICATION is 1 and the _OLD variant is 0; both differ from
         * DEFAULT_VALUE, which is -1.
         */
        public static final int DEFAULT_VALUE_INTERCEPT_NOTIFICATION = 1;
        public static final int DEFAULT_VALUE_INTERCEPT_NOTIFICATION_OLD = 0;
        /**
         * Keys ending in "_1" are the slot-1 twins of the same key without that suffix.
         */
        public static final String HARASS_INTERCEPT_MARKNUMBER = "oplus_customize_harass_intercept_mark_number_threshold";
        public static final String HARASS_INTERCEPT_MARKNUMBER_SLOT_1 = "oplus_customize_harass_intercept_mark_number_threshold_1";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_FRAUD_KEY = "oplus_customize_harass_intercept_mark_number_fraud";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_HARASSMENT_KEY = "oplus_customize_harass_intercept_mark_number_harassment";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_ADVERTISING_KEY = "oplus_customize_harass_intercept_mark_number_advertising";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_INTERMEDIARY_KEY = "oplus_customize_harass_intercept_mark_number_intermediary";
        /**
         * The fraud, fraud_threshold and fraud_new key families differ only in suffix. The other
         * three categories repeat the pattern, so using the wrong constant reads a different
         * setting without any error.
         */
        public static final String HARASS_INTERCEPT_MARK_NUMBER_THRESHOLD_KEY_FRAUD = "oplus_customize_harass_intercept_mark_number_fraud_threshold";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_THRESHOLD_KEY_HARASSMENT = "oplus_customize_harass_intercept_mark_number_harassment_threshold";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_THRESHOLD_KEY_ADVERTISING = "oplus_customize_harass_intercept_mark_number_advertising_threshold";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_THRESHOLD_KEY_INTERMEDIARY = "oplus_customize_harass_intercept_mark_number_intermediary_threshold";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_THRESHOLD_KEY_SLOT_1_FRAUD = "oplus_customize_harass_intercept_mark_number_fraud_threshold_1";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_THRESHOLD_KEY_SLOT_1_HARASSMENT = "oplus_customize_harass_intercept_mark_number_harassment_threshold_1";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_THRESHOLD_KEY_SLOT_1_ADVERTISING = "oplus_customize_harass_intercept_mark_number_advertising_threshold_1";
        public static final String HARASS_INTERCEPT_MARK_NUMBER_THRESHOLD_KEY_SLOT_1_INTERMEDIARY = "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1";
        public static final String HARASS_INTERCEPT_MARK_FRAUD_KEY = "oplus_customize_harass_intercept_mark_number_fraud_new";
        public static final String HARASS_INTERCEPT_MARK_HARASSMENT_KEY = "oplus_customize_harass_intercept_mark_number_harassment_new";
        public static final String HARASS_INTERCEPT_MARK_ADVERTISING_KEY = "oplus_customize_harass_intercept_mark_number_advertising_new";
        public static final String HARASS_INTERCEPT_MARK_INTERMEDIARY_KEY = "oplus_customize_harass_intercept_mark_number_intermediary_new";
        public static final String HARASS_INTERCEPT_FOREIGN_NUMBER_KEY = "harass_intercept_call_foreign_number_key";
        public static final String HARASS_HARASS_NOT_INTERCEPT_FOREIGN_ROAMING_NUMBER_KEY = "harass_not_intercept_call_foreign_roaming_number";
        /**
         * These foreign-number keys end in _0 and _1, unlike the threshold keys, which use no
         * suffix and _1.
         */
        public static final String HARASS_INTERCEPT_CALL_FOREIGN_NUMBER_UNBLOCK_COUNTRY_0
                = "harass_intercept_call_foreign_number_unblock_country_0";
        public static final String HARASS_INTERCEPT_CALL_FOREIGN_NUMBER_UNBLOCK_COUNTRY_1
                = "harass_intercept_call_foreign_number_unblock_country_1";
        public static final String HARASS_INTERCEPT_SMS_FOREIGN_NUMBER_UNBLOCK_COUNTRY_0
                = "harass_intercept_sms_foreign_number_unblock_country_0";
        public static final String HARASS_INTERCEPT_SMS_FOREIGN_NUMBER_UNBLOCK_COUNTRY_1
                = "harass_intercept_sms_foreign_number_unblock_country_1";
        public static final String HARASS_INTERCEPT_CALL_FORWARDING_NUMBER = "harass_intercept_call_forwarding_number";
        public static final String HARASS_INTERCEPT_ATTRIBUTION = "harass_intercept_attribution";
        public static final String HARASS_INTERCEPT_SMS_KEY = "pref_key_information_anti_harassment";
        public static final String HARASS_INTERCEPT_ALL_INCOMING_CALLS = "oplus_customize_harass_intercept_all_incoming_calls";
        public static final String HARASS_INTERCEPT_ALL_STRANGERS_CALLS = "oplus_customize_harass_intercept_all_strangers_calls";
        public static final String HARASS_INTERCEPT_RINGING_KEY = "oplus_customize_harass_intercept_ringing";
        public static final String HARASS_INTERCEPT_UNKNOWN_KEY = "oplus_customize_harass_intercept_unknown";
        public static final String HARASS_INTERCEPT_MARKINFO_KEY = "oplus_customize_intercept_incoming_mark_info";
        public static final String HARASS_INTERCEPT_USE_SIM1_RULES = "oplus_customize_sim2_use_sim1_rules";
        public static final String NOT_INTERCEPT_CREDIBLE_STRANGERS = "not_intercept_credible_strangers";
        public static final String NOT_INTERCEPT_REPEAT = "not_intercept_repeat_call";

        /**
         * These five values end with an underscore, unlike the other keys in this class.
         */
        public static final String OPEN_DAYS = "open_days_";
        public static final String OPEN_START_HOUR = "open_start_hour_";
        public static final String OPEN_START_MINUTE = "open_start_minute_";
        public static final String OPEN_END_HOUR = "open_end_hour_";
        public static final String OPEN_END_MINUTE = "open_end_minute_";
        public static final String USE_SIM1_RULE_SWITCH_KEY ="use_sim1_rule_switch";
        public static final String AUTO_OPEN_AND_CLOSE = "auto_open_and_close";
        /**
         * The same -1 that SettingsDataInfo uses as the starting value for many of its int fields.
         */
        public static final int DEFAULT_VALUE = -1;

    }

}
