/*
 * Supplies the global settings search with one row for each searchable screen or option of the
 * blacklist app. A static initializer builds the shared entries list once, when the class loads:
 * ten fixed entries from three parallel arrays, plus extra entries added only when the matching
 * NavigationUtil feature checks pass. Method b turns each entry into a MatrixCursor row, resolving
 * titles and keyword strings through the context captured in onCreate, so onCreate must run before
 * b. On devices isUnsupportedDevice rejects, b replaces the list with a single placeholder keyed
 * "blacklist_null", and method a always reports that same key.
 */
package com.oplus.blacklistapp.business.globalsearch;

import searchdata.SearchRawData;
import searchdata.SearchStrings;

import searchcontract.IndexColumns;

import navigation.NavigationUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.oplus.settingslib.provider.OplusSearchIndexablesProvider;

import java.util.ArrayList;
import java.util.List;

public class BlackSearchIndexablesProvider extends OplusSearchIndexablesProvider {
    private static final String TAG = "BlackSearchIndexablesProvider";
    /**
     * Set in onCreate and null before it; b calls getString on it for every row, so b throws if it
     * runs earlier.
     */
    public Context context;
    /**
     * Written unchanged into the package column of every row; the target class columns name
     * activities inside this package.
     */
    public static String packageName = "com.oplus.blacklistapp";
    public static String blockCallsAction = "oppo.intent.action.BLOCK_CALLS";
    public static String blockedCallLogSmsAction = "oppo.intent.action.blacklist.blocked_calllog_sms_list";
    public static String blockedCallLogActivity = "com.oplus.blacklistapp.activities.BlockedCallLogAndSmsListActivity";
    public static String antiHarassmentAction = "oplus.intent.action.anti.harassment";
    public static String harassInterceptActivity = "com.oplus.blacklistapp.callintercept.settings.HarassInterceptSetting";
    public static String blacklistCloudSettingsAction = "oplus.intent.action.BLACKLIST_CLOUD_SETTINGS";
    public static String cloudSyncActivity = "com.oplus.blacklistapp.cloudsync.ui.CloudSyncSettingActivity";
    public static String antiHarassmentCallAction = "oplus.intent.action.anti.harassment.call";
    public static String callHarassInterceptActivity = "com.oplus.blacklistapp.callintercept.settings.CallHarassInterceptSetting";
    public static String foreignNumberInterceptAction = "oplus.intent.action.blacklist.ForeignNumberIntercept";
    public static String foreignNumberInterceptActivity = "com.oplus.blacklistapp.callintercept.settings.ForeignNumberInterceptActivity";

    /**
     * Holds one search result: keyResIds are joined with ";" into two key columns, parentResIds
     * into one column, and rawData supplies the remaining columns and the key.
     */
    public static class SearchEntry {
        public int[] keyResIds;
        public int[] parentResIds;
        public SearchRawData rawData;
        public SearchEntry(int[] keyResIds, int[] parentResIds, SearchRawData rawData) {
            this.keyResIds = keyResIds;
            this.parentResIds = parentResIds;
            this.rawData = rawData;
        }
    }
    /**
     * Row i pairs with parentResourceIds[i] and indexableEntries[i]. The static loop runs over
     * indexableEntries.length, so this array and parentResourceIds need at least as many rows (ten
     * each here), or class initialisation throws ArrayIndexOutOfBoundsException.
     */
    public static int[][] keyResourceIds = {
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls},
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls},
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls},
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls, SearchStrings.blockRuleSettings},
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls, SearchStrings.blockRuleSettings},
            { SearchStrings.blockedSms, SearchStrings.harassInterceptCalls, SearchStrings.blockRuleSettings},
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls, SearchStrings.blockRuleSettings, SearchStrings.cloudSyncSettings},
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls, SearchStrings.blockRuleSettings},
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls, SearchStrings.blockRuleSettings},
            { SearchStrings.blacklistApp, SearchStrings.harassInterceptCalls, SearchStrings.blockRuleSettings},
    };
    /**
     * An empty inner array joins to "" rather than null, so entries without parent keywords still
     * fill that column with an empty string.
     */
    public static int[][] parentResourceIds = {
            {},
            { SearchStrings.blockedCallsKeyword},
            { SearchStrings.blockedSmsKeyword},
            { SearchStrings.blockRuleKeyword},
            {},
            {},
            { SearchStrings.cloudSyncAutoKeyword, SearchStrings.cloudSyncKeyword},
            {},
            { SearchStrings.blacklistKeyword},
            {},
    };

    /**
     * The order here sets the order of the first ten cursor rows. Several entries share one action
     * and activity pair, so they all open the same screen.
     */
    public static SearchRawData[] indexableEntries = {
            new SearchRawData("blacklist_harass_intercept_calls", SearchStrings.harassInterceptCalls, blockCallsAction, blockedCallLogActivity),
            new SearchRawData("blacklist_blocked_calls", SearchStrings.blockedCalls, blockCallsAction, blockedCallLogActivity),
            new SearchRawData("blacklist_blocked_sms", SearchStrings.blockedSms, blockedCallLogSmsAction, blockedCallLogActivity),
            new SearchRawData("blacklist_block_rule_settings", SearchStrings.blockRuleSettings, antiHarassmentAction, harassInterceptActivity),
            new SearchRawData("blacklist_anti_harassment_call", SearchStrings.antiHarassmentCall, antiHarassmentAction, harassInterceptActivity),
            new SearchRawData("blacklist_anti_harassment_information", SearchStrings.antiHarassmentInformation, antiHarassmentAction, harassInterceptActivity),
            new SearchRawData("blacklist_cloud_sync_auto", SearchStrings.cloudSyncAuto, blacklistCloudSettingsAction, cloudSyncActivity),
            new SearchRawData("blacklist_intercept_settings_nation_anti_fraud", SearchStrings.nationAntiFraud, antiHarassmentAction, harassInterceptActivity),
            new SearchRawData("blacklist_intercept_blacklist", SearchStrings.interceptBlacklist, antiHarassmentAction, harassInterceptActivity),
            new SearchRawData("blacklist_intercept_whitelist", SearchStrings.interceptWhitelist, antiHarassmentAction, harassInterceptActivity),
    };

    /**
     * Static and mutable: it is filled once at class load and shared by all instances, and b may
     * clear it, which is why b is synchronized.
     */
    public static final List<SearchEntry> entries = new ArrayList<>();

    static {
        // Builds the fixed entries by walking the three parallel arrays together at the same
        // index.
        for (int i = 0; i < indexableEntries.length; i++) {
            entries.add(new SearchEntry(keyResourceIds[i], parentResourceIds[i], indexableEntries[i]));
        }
        // Both branches add an entry with the key "blacklist_intercept_notification". When SMS
        // notification is supported, the call entry gains antiHarassmentCall in its path and a
        // second SMS-path entry is added with its own key but the same title.
        if (NavigationUtil.isSmsInterceptNotificationSupported()) {
            entries.add(new SearchEntry(new int[] {
                    SearchStrings.blacklistApp,
                    SearchStrings.harassInterceptCalls,
                    SearchStrings.blockRuleSettings,
                    SearchStrings.antiHarassmentCall
            }, new int[0],
                    new SearchRawData(
                            "blacklist_intercept_notification",
                            SearchStrings.interceptNotification,
                            antiHarassmentAction,
                            harassInterceptActivity
                    )));
            entries.add(new SearchEntry(new int[] {
                    SearchStrings.blockedSms,
                    SearchStrings.harassInterceptCalls,
                    SearchStrings.blockRuleSettings,
                    SearchStrings.antiHarassmentInformation
            }, new int[0],
                    new SearchRawData(
                            "blacklist_intercept_notification_sms",
                            SearchStrings.interceptNotification,
                            antiHarassmentAction,
                            harassInterceptActivity
                    )));
        } else {
            entries.add(new SearchEntry(new int[] {
                    SearchStrings.blacklistApp,
                    SearchStrings.harassInterceptCalls,
                    SearchStrings.blockRuleSettings
            }, new int[0],
                    new SearchRawData(
                            "blacklist_intercept_notification",
                            SearchStrings.interceptNotification,
                            antiHarassmentAction,
                            harassInterceptActivity
                    )));
        }

        // Adds four entries. The first two share the key "blacklist_intercept_foreign_number" and
        // the title, but the first opens the call settings activity and the second opens the
        // foreign number activity, so each appears as its own row.
        if (NavigationUtil.isForeignNumberInterceptSupported()) {
            entries.add(new SearchEntry(new int[] {
                    SearchStrings.blacklistApp,
                    SearchStrings.harassInterceptCalls,
                    SearchStrings.blockRuleSettings,
                    SearchStrings.antiHarassmentCall
            }, new int[] {
                    SearchStrings.interceptForeignNumber
            }, new SearchRawData(
                    "blacklist_intercept_foreign_number",
                    SearchStrings.interceptForeignNumber,
                    antiHarassmentCallAction,
                    callHarassInterceptActivity
            )));
            entries.add(new SearchEntry(new int[] {
                    SearchStrings.blacklistApp,
                    SearchStrings.harassInterceptCalls,
                    SearchStrings.blockRuleSettings,
                    SearchStrings.antiHarassmentCall,
                    SearchStrings.interceptForeignNumber
            }, new int[] {
                    SearchStrings.interceptForeignNumber
            }, new SearchRawData(
                    "blacklist_intercept_foreign_number",
                    SearchStrings.interceptForeignNumber,
                    foreignNumberInterceptAction,
                    foreignNumberInterceptActivity
            )));
            entries.add(new SearchEntry(new int[] {
                    SearchStrings.blacklistApp,
                    SearchStrings.harassInterceptCalls,
                    SearchStrings.blockRuleSettings,
                    SearchStrings.antiHarassmentCall,
                    SearchStrings.interceptForeignNumber
            }, new int[] {
                    SearchStrings.notInterceptRoamingNumber
            }, new SearchRawData(
                    "blacklist_not_intercept_roaming_number",
                    SearchStrings.notInterceptRoamingNumber,
                    foreignNumberInterceptAction,
                    foreignNumberInterceptActivity
            )));
            entries.add(new SearchEntry(new int[] {
                    SearchStrings.blacklistApp,
                    SearchStrings.harassInterceptCalls,
                    SearchStrings.blockRuleSettings,
                    SearchStrings.antiHarassmentCall,
                    SearchStrings.interceptForeignNumber
            }, new int[] {
                    SearchStrings.notInterceptSpecifiedAreaNumber,
                    SearchStrings.specifiedAreaKeyword
            }, new SearchRawData(
                    "blacklist_not_intercept_specified_area_number",
                    SearchStrings.notInterceptSpecifiedAreaNumber,
                    foreignNumberInterceptAction,
                    foreignNumberInterceptActivity
            )));
        }
        // Adds one entry that opens the call settings screen, with two parent keywords joined as
        // "a;b".
        if (NavigationUtil.isCallForwardingInterceptSupported()) {
            entries.add(new SearchEntry(new int[] {
                    SearchStrings.blacklistApp,
                    SearchStrings.harassInterceptCalls,
                    SearchStrings.blockRuleSettings,
                    SearchStrings.antiHarassmentCall
            }, new int[] {
                    SearchStrings.interceptCallForwardingNumber,
                    SearchStrings.callForwardingKeyword
            }, new SearchRawData(
                    "blacklist_intercept_call_forwarding_number",
                    SearchStrings.interceptCallForwardingNumber,
                    antiHarassmentCallAction,
                    callHarassInterceptActivity
            )));
        }
    }

    /**
     * Rows are built as rank, title, summaryOn, summaryOff, entries, parent, key path twice, icon,
     * action, package, target class and key. That is 13 values, so IndexColumns.rawDataColumns
     * needs at least 13 columns, in this order, or the writes go past the array or land in the
     * wrong columns.
     */
    @Override
    public synchronized Cursor b(String[] projection) {
        Log.d(TAG, "queryRawData");
        MatrixCursor cursor = new MatrixCursor(IndexColumns.rawDataColumns);
        // The static list is not rebuilt after clearing. On an unsupported device, every call to b
        // therefore ends with only the placeholder, whose key matches the one method a returns.
        if (isUnsupportedDevice()) {
            Log.w(TAG, "device is unsupported for global search");
            entries.clear();
            entries.add(new SearchEntry(new int[] {}, new int[] {},
                    new SearchRawData("blacklist_null", SearchStrings.harassInterceptCalls, "", "")));
        }
        // One row per entry, in list order; entries with the same key become separate rows.
        for (int i = 0; i < entries.size(); i++) {
            Object[] row = new Object[IndexColumns.rawDataColumns.length];

            SearchRawData item = entries.get(i).rawData;
            int[] keyResIds = entries.get(i).keyResIds;
            int[] parentResIds = entries.get(i).parentResIds;

            int index = 0;
            row[index++] = item.rank;
            // Resolved at query time, so the title follows the context's current resources rather
            // than any value fixed at class load.
            row[index++] = context.getString(item.titleResId);
            row[index++] = item.summaryOn;
            row[index++] = item.summaryOff;
            row[index++] = item.entries;
            // Every entry built here has a non-null parent array, so in practice this column gets
            // a joined string, possibly "", rather than null.
            row[index++] = (parentResIds == null) ? null : joinStrings(context, parentResIds);
            // The same joined key path is written to two consecutive columns.
            row[index++] = joinStrings(context, keyResIds);
            row[index++] = joinStrings(context, keyResIds);

            row[index++] = item.iconResId;
            row[index++] = item.intentAction;
            row[index++] = packageName;
            row[index++] = item.intentTargetClass;
            // Last column, so the index is not advanced; a shorter rawDataColumns would already
            // have failed on an earlier write.
            row[index] = item.key;
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Cursor a(String[] projection) {
        Log.d(TAG, "queryNonIndexableKeys");
        MatrixCursor cursor = new MatrixCursor(new String[] { "key" });
        cursor.addRow(new Object[] { "blacklist_null" });
        return cursor;
    }

    @Override
    public Cursor d(String[] projection) {
        Log.d(TAG, "queryXmlResources");
        return null;
    }

    /**
     * Resolves each resource id and joins the strings with ";", placing no separator after the
     * last one. For example, ids for "A", "B" and "C" give "A;B;C", one id gives just "A", and an
     * empty array gives "". A null array throws NullPointerException, which is why b checks
     * parentResIds first.
     */
    public final String joinStrings(Context context, int[] resIds) {
        StringBuilder sb = new StringBuilder();
        for (int count = 0; count < resIds.length; count++) {
            sb.append(context.getString(resIds[count]));
            if (count != resIds.length - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        Log.d(TAG, "onCreate :" + getContext());
        return true;
    }

    /**
     * Search is unsupported in two cases: a restricted region combined with a restricted build or
     * device, or global search being unsupported at all. In a restricted region with an
     * unrestricted build and device, only the second check decides.
     */
    public final boolean isUnsupportedDevice() {
        if (NavigationUtil.isSearchRestrictedRegion() && (NavigationUtil.isRestrictedBuild() || NavigationUtil.isRestrictedDevice())) {
            return true;
        }
        if (!NavigationUtil.isGlobalSearchSupported()) {
            return true;
        }
        return false;
    }
}
