/*
 * Holds the string resource ids for the settings-search rows: titles such as blocked calls or
 * cloud sync, and the keyword strings that go with them. Each field copies an id from the app's R
 * class, so it is a resource id to resolve with getString, not the text itself.
 */
package searchdata;

/** The string ids of the search rows' titles, paths and keywords. */
public final class SearchStrings {
    /**
     * The fields are static but not final, so each holds the R value read when the class loads.
     * Assigning one at runtime changes what every later reader gets.
     */
    public static int blacklistApp = app.R.string.search_blacklist_app;
    public static int harassInterceptCalls = app.R.string.search_harass_intercept_calls;
    public static int blockRuleSettings = app.R.string.search_block_rule_settings;
    public static int blockedSms = app.R.string.search_blocked_sms;
    public static int blockedCalls = app.R.string.search_blocked_calls;
    public static int cloudSyncSettings = app.R.string.search_cloud_sync_settings;
    public static int blockedCallsKeyword = app.R.string.search_blocked_calls_keyword;
    public static int blockedSmsKeyword = app.R.string.search_blocked_sms_keyword;
    public static int blockRuleKeyword = app.R.string.search_block_rule_keyword;
    public static int cloudSyncAutoKeyword = app.R.string.search_cloud_sync_auto_keyword;
    public static int cloudSyncKeyword = app.R.string.search_cloud_sync_keyword;
    public static int blacklistKeyword = app.R.string.search_blacklist_keyword;
    public static int antiHarassmentCall = app.R.string.search_anti_harassment_call;
    public static int antiHarassmentInformation = app.R.string.search_anti_harassment_information;
    public static int cloudSyncAuto = app.R.string.search_cloud_sync_auto;
    public static int nationAntiFraud = app.R.string.search_nation_anti_fraud;
    public static int interceptBlacklist = app.R.string.search_intercept_blacklist;
    public static int interceptWhitelist = app.R.string.search_intercept_whitelist;
    public static int interceptNotification = app.R.string.search_intercept_notification;
    public static int interceptForeignNumber = app.R.string.search_intercept_foreign_number;
    public static int notInterceptRoamingNumber = app.R.string.search_not_intercept_roaming_number;
    public static int notInterceptSpecifiedAreaNumber = app.R.string.search_not_intercept_specified_area_number;
    public static int specifiedAreaKeyword = app.R.string.search_specified_area_keyword;
    public static int interceptCallForwardingNumber = app.R.string.search_intercept_call_forwarding_number;
    public static int callForwardingKeyword = app.R.string.search_call_forwarding_keyword;
}
