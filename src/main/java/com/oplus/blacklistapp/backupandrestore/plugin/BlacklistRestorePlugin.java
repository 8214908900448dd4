/*
 * Restores the call-blocking data of a backup through the restore-plugin callbacks of the backup
 * framework. onPrepare reads up to thirteen XML files from the ContactBlacklist folder under the
 * restore root. It parses twelve of them into item lists and adds their sizes into mMaxCount, the
 * total that progress is reported against. onRestore then walks the lists in a fixed order,
 * queueing provider operations in the shared mRecodOps list and applying them in batches, and
 * finally writes the saved settings. onPause, onContinue and onCancel steer a running onRestore
 * through two volatile flags and mProgressLock, and onDestroy clears the lists and reports the
 * result.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

import settings.SettingsKeys;

import cloudaccount.AccountSyncUtil;

import customize.CustomizeSettingsUtil;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.blacklist.database.DatabaseConstants;
import com.oplus.blacklistapp.countryintercept.PhoneNoInquireDataForCountryUtil;
import com.oplus.feature.LazyLoadFeatureOption;
import com.oplus.utils.AntiFraudUtil;
import com.oplus.utils.AntiFraudSwitchUtil;
import com.oplus.utils.AreaIdUtil;
import com.oplus.utils.PseudoBaseStationQueryUtil;
import com.oplus.utils.FeatureSupportUtil;
import com.oplus.utils.CommonUtils;
import com.oplus.utils.SettingsRefreshUtil;
import com.oplus.blacklist.database.BlackListProvider;
import com.oplus.utils.ForeignInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class BlacklistRestorePlugin extends RestorePlugin {
    /**
     * Chunk size in bytes for each read in getXmlInfo. The whole file is still collected in memory
     * before decoding, so this limits only the size of each read step, not the file size.
     */
    private static final int CAPACITY = 512;
    private static final String TAG = "BlacklistRestorePlugin";
    /**
     * Flush threshold for mRecodOps. onRestore tests the queue size modulo 20 after adding at most
     * one operation per item, and clears the queue after each flush, so a batch never holds more
     * than 20 operations.
     */
    private static final int BATCH_SIZE = 20;
    private BRPluginHandler mBRPluginHandler;
    /**
     * Set to false once deleteOther has run for the first non-null entry of the slot 0 country
     * list, so that stored OTHERS row is removed at most once per plugin instance. The flag on the
     * next line does the same for the slot 1 list.
     */
    private boolean mDeleteOtherSlot0 = true;
    private boolean mDeleteOtherSlot1 = true;
    /**
     * Sum of the twelve list sizes, computed in onPrepare from the field default of 0. Every
     * progress bundle carries it, and onRestore forces its last flush when mCompletedCount reaches
     * it. The settings file adds nothing to this count.
     */
    private int mMaxCount;
    private BREngineConfig mRestoreConfig;
    /**
     * Pending provider operations shared by all twelve restore loops, so operations left over from
     * one loop are applied together with those of the next. It is created in onPrepare, so
     * onRestore needs onPrepare to have run first.
     */
    private ArrayList<ContentProviderOperation> mRecodOps = null;
    private ArrayList<BlacklistInfo> mRecordList = null;
    private ArrayList<Infos.AreaListInfo> mAreaListInfoList = null;
    private ArrayList<Infos.AreaListInfo> mAreaListInfoListSlot1 = null;
    private ArrayList<Infos.CountryListInfo> mCountryListInfoListSlot0 = null;
    private ArrayList<Infos.CountryListInfo> mCountryListInfoListSlot1 = null;
    private ArrayList<Infos.PseudoBaseStationInfo> mBaseStationInfoList = null;
    private ArrayList<Infos.KeywordInfo> mKeywordInfoList = null;
    private ArrayList<Infos.SpecialNameInfo> mSpecialNameInfoList = null;
    private ArrayList<Infos.KeywordInfo> mKeywordInfoListSlot1 = null;
    private ArrayList<Infos.SpecialNameInfo> mSpecialNameInfoListSlot1 = null;
    private ArrayList<Infos.CallRecordCustomListInfo> mCallRecordCustomListInfoList = null;
    private ArrayList<Infos.WhiteListInfo> mWhiteListInfoList = null;
    private Infos.SettingsDataInfo mSettingsDataInfo = null;
    /**
     * Each counter is both the index of the next item to read from its list and the number of
     * items already taken, null and filtered items included. The twelve counters summed give
     * mCompletedCount.
     */
    private int mBlackListCounter = 0;
    private int mKeywordCounter = 0;
    private int mKeywordCounterSlot1 = 0;
    private int mSpecialNameCounter = 0;
    private int mSpecialNameCounterSlot1 = 0;
    private int mAreaListCounter = 0;
    private int mAreaListCounterSlot1 = 0;
    private int mCountryListCounterSlot0 = 0;
    private int mCountryListCounterSlot1 = 0;
    private int mBaseStationListCounter = 0;
    private int mCallRecordCustomListCounter = 0;
    private int mWhiteListCounter = 0;
    /**
     * Equals mMaxCount only once every counter has reached the size of its list, which is the
     * condition that forces the final flush in onRestore.
     */
    private int mCompletedCount;
    /**
     * Written by onPause, onContinue and onCancel and read by the restore loop outside the lock,
     * hence volatile. The loop checks it again inside mProgressLock before it waits.
     */
    private volatile boolean mIsPause;
    /**
     * Set only by onCancel. Every loop condition in onRestore reads it before taking the next
     * item, so a cancel takes effect between items, not in the middle of one.
     */
    private volatile boolean mIsCancel;
    /**
     * Monitor the restore thread waits on while paused. onContinue and onCancel clear mIsPause and
     * then call notifyAll on it, so the waiting loop reads the flag again and goes on.
     */
    private final Object mProgressLock = new Object();

    /**
     * Collapses the slot's country rows to a single OTHERS row. Any exception is only logged, so
     * a failed delete or insert leaves the table as it was at that point.
     */
    private void correctionData(int slotId) {
        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            Uri uri = DatabaseConstants.BlackListAreaForCountry.URI_AREA_LIST_FOR_COUNTRY;
            // The bound slot argument selects every row of this slot, including the specific codes
            // the country loop just applied before calling here.
            int count = contentResolver.delete(uri, "slot_id=?", new String[]{String.valueOf(slotId)});
            Log.i("BlacklistRestorePlugin", "count =" + count);
            ContentValues values = new ContentValues();
            values.put("country_code", "OTHERS");
            values.put("slot_id", Integer.valueOf(slotId));
            // The OTHERS row is inserted only after the delete, so the slot ends with this single
            // row. If the delete throws, the catch also skips the insert.
            getContext().getContentResolver().insert(uri, values);
        } catch (Exception e) {
            Log.e("BlacklistRestorePlugin", "e = " + e);
        }
    }

    /**
     * Removes only the OTHERS row of the slot and keeps its specific country rows. It runs
     * directly against the provider before any queued insert of the same loop is applied, so the
     * restored codes are not stored next to an old OTHERS row.
     */
    private void deleteOther(int slotId) {
        getContext().getContentResolver().delete(DatabaseConstants.BlackListAreaForCountry.URI_AREA_LIST_FOR_COUNTRY, "slot_id = " + slotId + "  AND country_code = 'OTHERS'", null);
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        // The handler is kept for progress reports and the config for the restore root path.
        // onPrepare and onRestore both rely on these fields, so this callback must come first.
        super.onCreate(context, handler, config);
        this.mBRPluginHandler = handler;
        this.mRestoreConfig = config;
        Log.i("BlacklistRestorePlugin", "onCreate ----------------------");
    }

    @Override
    public Bundle onPrepare(Bundle inParams) {
        Log.i("BlacklistRestorePlugin", "onPrepare begin ----------------------");
        // All backup files sit in one folder below the root path from the engine config, for
        // example root/ContactBlacklist/keyword.xml.
        String fullName = this.mRestoreConfig.getRestoreRootPath() + File.separator + "ContactBlacklist";
        String xmlinfo = getXmlInfo(fullName + File.separator + "blacklist_backup.xml");
        // A fresh operation queue for this run. onRestore adds to it, and onDestroy drops it.
        this.mRecodOps = new ArrayList<>();
        // A missing or unreadable file makes getXmlInfo return null, and that becomes an empty
        // list here and in each block below, so the matching loop in onRestore runs zero times.
        if (xmlinfo != null) {
            this.mRecordList = BlacklistXmlParser.parse(xmlinfo);
        } else {
            this.mRecordList = new ArrayList<>();
        }
        String xmlinfo2 = getXmlInfo(fullName + File.separator + "keyword.xml");
        if (xmlinfo2 != null) {
            this.mKeywordInfoList = XMLParser.KeywordXMLParser.parse(xmlinfo2);
        } else {
            this.mKeywordInfoList = new ArrayList<>();
        }
        String xmlinfo3 = getXmlInfo(fullName + File.separator + "keyword_slot1.xml");
        if (xmlinfo3 != null) {
            this.mKeywordInfoListSlot1 = XMLParser.KeywordXMLParser.parse(xmlinfo3);
        } else {
            this.mKeywordInfoListSlot1 = new ArrayList<>();
        }
        String xmlinfo4 = getXmlInfo(fullName + File.separator + "special_name.xml");
        if (xmlinfo4 != null) {
            this.mSpecialNameInfoList = XMLParser.SpecialNameXMLParser.parse(xmlinfo4);
        } else {
            this.mSpecialNameInfoList = new ArrayList<>();
        }
        String xmlinfo5 = getXmlInfo(fullName + File.separator + "special_name_slot1.xml");
        if (xmlinfo5 != null) {
            this.mSpecialNameInfoListSlot1 = XMLParser.SpecialNameXMLParser.parse(xmlinfo5);
        } else {
            this.mSpecialNameInfoListSlot1 = new ArrayList<>();
        }
        String xmlinfo6 = getXmlInfo(fullName + File.separator + "area_list.xml");
        if (xmlinfo6 != null) {
            this.mAreaListInfoList = XMLParser.AreaListXMLParser.parse(xmlinfo6);
        } else {
            this.mAreaListInfoList = new ArrayList<>();
        }
        String xmlinfo7 = getXmlInfo(fullName + File.separator + "area_list_slot1.xml");
        if (xmlinfo7 != null) {
            this.mAreaListInfoListSlot1 = XMLParser.AreaListXMLParser.parse(xmlinfo7);
        } else {
            this.mAreaListInfoListSlot1 = new ArrayList<>();
        }
        String xmlinfo8 = getXmlInfo(fullName + File.separator + "country_list_slot0.xml");
        if (xmlinfo8 != null) {
            this.mCountryListInfoListSlot0 = XMLParser.CountryListXMLParser.parse(xmlinfo8);
        } else {
            this.mCountryListInfoListSlot0 = new ArrayList<>();
        }
        String xmlinfo9 = getXmlInfo(fullName + File.separator + "country_list_slot1.xml");
        if (xmlinfo9 != null) {
            this.mCountryListInfoListSlot1 = XMLParser.CountryListXMLParser.parse(xmlinfo9);
        } else {
            this.mCountryListInfoListSlot1 = new ArrayList<>();
        }
        String xmlinfo10 = getXmlInfo(fullName + File.separator + "pseudo_base_station_list.xml");
        if (xmlinfo10 != null) {
            this.mBaseStationInfoList = XMLParser.BaseStationListXMLParser.parse(xmlinfo10);
        } else {
            this.mBaseStationInfoList = new ArrayList<>();
        }
        String xmlinfo11 = getXmlInfo(fullName + File.separator + "call_record_custom_list.xml");
        if (xmlinfo11 != null) {
            this.mCallRecordCustomListInfoList = XMLParser.CallRecordCustomListXmlParser.parse(xmlinfo11);
        } else {
            this.mCallRecordCustomListInfoList = new ArrayList<>();
        }
        String xmlinfo12 = getXmlInfo(fullName + File.separator + "whitelist_backup.xml");
        if (xmlinfo12 != null) {
            this.mWhiteListInfoList = XMLParser.WhitelistXmlParser.parse(xmlinfo12);
        } else {
            this.mWhiteListInfoList = new ArrayList<>();
        }
        String xmlinfo13 = getXmlInfo(fullName + File.separator + "settings_data.xml");
        // Settings have no list and count for nothing in progress. When this file is missing,
        // mSettingsDataInfo stays null, and onRestore then records that no settings were restored.
        if (xmlinfo13 != null) {
            this.mSettingsDataInfo = XMLParser.SettingsDataXMLParser.parse(xmlinfo13);
        }
        // Adds each list size into mMaxCount. For example, 30 blacklist entries, 5 keywords and 2
        // area ids with every other list empty give 37. The null checks matter only if a parser
        // itself returns null.
        ArrayList<BlacklistInfo> recordList = this.mRecordList;
        if (recordList != null) {
            this.mMaxCount += recordList.size();
        }
        ArrayList<Infos.KeywordInfo> keywordList = this.mKeywordInfoList;
        if (keywordList != null) {
            this.mMaxCount += keywordList.size();
        }
        ArrayList<Infos.KeywordInfo> keywordListSlot1 = this.mKeywordInfoListSlot1;
        if (keywordListSlot1 != null) {
            this.mMaxCount += keywordListSlot1.size();
        }
        ArrayList<Infos.SpecialNameInfo> specialNameList = this.mSpecialNameInfoList;
        if (specialNameList != null) {
            this.mMaxCount += specialNameList.size();
        }
        ArrayList<Infos.SpecialNameInfo> specialNameListSlot1 = this.mSpecialNameInfoListSlot1;
        if (specialNameListSlot1 != null) {
            this.mMaxCount += specialNameListSlot1.size();
        }
        ArrayList<Infos.AreaListInfo> areaList = this.mAreaListInfoList;
        if (areaList != null) {
            this.mMaxCount += areaList.size();
        }
        ArrayList<Infos.AreaListInfo> areaListSlot1 = this.mAreaListInfoListSlot1;
        if (areaListSlot1 != null) {
            this.mMaxCount += areaListSlot1.size();
        }
        ArrayList<Infos.CountryListInfo> countryListSlot0 = this.mCountryListInfoListSlot0;
        if (countryListSlot0 != null) {
            this.mMaxCount += countryListSlot0.size();
        }
        ArrayList<Infos.CountryListInfo> countryListSlot1 = this.mCountryListInfoListSlot1;
        if (countryListSlot1 != null) {
            this.mMaxCount += countryListSlot1.size();
        }
        ArrayList<Infos.PseudoBaseStationInfo> baseStationList = this.mBaseStationInfoList;
        if (baseStationList != null) {
            this.mMaxCount += baseStationList.size();
        }
        ArrayList<Infos.CallRecordCustomListInfo> callRecordCustomList = this.mCallRecordCustomListInfoList;
        if (callRecordCustomList != null) {
            this.mMaxCount += callRecordCustomList.size();
        }
        ArrayList<Infos.WhiteListInfo> whiteList = this.mWhiteListInfoList;
        if (whiteList != null) {
            this.mMaxCount += whiteList.size();
        }
        Bundle result = new Bundle();
        // The engine receives the total item count before any data is written.
        ProgressHelper.putMaxCount(result, this.mMaxCount);
        Log.i("BlacklistRestorePlugin", "onPrepare end result = " + result);
        return result;
    }

    @Override
    public void onRestore(Bundle bdl) {
        // Twelve loops run in a fixed order, one per list. Each item goes through a pause check,
        // queues zero or one operation, recomputes progress, may flush, and then reports progress.
        // Slot 1 keywords and special names come after slot 0 because entries of both slots were
        // already restored from the slot 0 files. Settings are applied last, and only without a
        // cancel.
        Log.i("BlacklistRestorePlugin", "onRestore begin -------------");
        // Area ids known on this device. Slot 0 area entries whose id is not in this set are
        // dropped, while slot 1 entries are inserted without this check. A null set drops every
        // slot 0 area entry.
        HashSet<String> areaIds = AreaIdUtil.getAreaIds(getContext());
        // The condition reads mIsCancel again before each item. Every later loop and the settings
        // step carry the same check, so a cancel ends the rest of the restore.
        while (!this.mIsCancel && this.mBlackListCounter < this.mRecordList.size()) {
            synchronized (this.mProgressLock) {
                // A while rather than an if, so a spurious wake-up or a swallowed interrupt waits
                // again as long as the pause flag is still set.
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            BlacklistInfo blacklistInfo = this.mRecordList.get(this.mBlackListCounter);
            // The counter advances before the null check, so a null entry still counts as done and
            // keeps progress in step with mMaxCount.
            this.mBlackListCounter++;
            if (blacklistInfo != null) {
                blacklistInfo.getId();
                String number = blacklistInfo.getNumber();
                String name = blacklistInfo.getName();
                int blockType = blacklistInfo.getBlockType();
                long photoId = blacklistInfo.getPhotoId();
                long contactId = blacklistInfo.getContactId();
                int listType = blacklistInfo.getListType();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BlackListProvider.BlacklistContract.CONTENT_URI);
                // 4 is only the starting capacity. Up to eight values are put below, and the map
                // grows as needed.
                ContentValues contentValues = new ContentValues(4);
                contentValues.put("contactID", Long.valueOf(contactId));
                contentValues.put("block_type", Integer.valueOf(blockType));
                // An empty or null name leaves the column out of the insert entirely, rather than
                // storing an empty string.
                if (!TextUtils.isEmpty(name)) {
                    contentValues.put("name", name);
                }
                contentValues.put("photo_id", Long.valueOf(photoId));
                contentValues.put("number", number);
                contentValues.put("list_type", Integer.valueOf(listType));
                // The note column is written only when non-null; an empty note is still written.
                if (blacklistInfo.getNote() != null) {
                    contentValues.put("note", blacklistInfo.getNote());
                }
                contentValues.put("function_type", Integer.valueOf(blacklistInfo.getFunctionType()));
                builder.withValues(contentValues);
                this.mRecodOps.add(builder.build());
            }
            // The sum covers all twelve counters, not only this list's, so progress is cumulative
            // across loops. For example, after 30 blacklist items and 4 area items it is 34.
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            // Worked example: when the queue reaches 20 it is applied and cleared. An empty queue
            // also passes the modulo test, so an item that queued nothing right after a flush
            // calls applyBatch with an empty list. The queue is cleared even when applyBatch
            // throws, so a failed batch does not fail every later one. After a cancel, the
            // end-of-data condition never holds, so fewer than 20 queued operations remain
            // unapplied.
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert blackList failed." + e);
                }
                this.mRecodOps.clear();
            }
            // A progress bundle is sent for each item, with both the total and the completed
            // count.
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        while (!this.mIsCancel && this.mAreaListCounter < this.mAreaListInfoList.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.AreaListInfo areaListInfo = this.mAreaListInfoList.get(this.mAreaListCounter);
            this.mAreaListCounter++;
            if (areaListInfo != null) {
                String areaId = areaListInfo.getAreaId();
                // Ids filtered out here already advanced the counter above, so they count as
                // completed without producing an operation.
                if (areaIds != null && areaIds.contains(areaId)) {
                    int slotId = areaListInfo.getSlotId();
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.BlackListArea.URI_AREA_LIST);
                    builder.withValue("area_id", areaId);
                    builder.withValue("slot_id", Integer.valueOf(slotId));
                    this.mRecodOps.add(builder.build());
                }
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert AreaList slot 0 failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // Slot 1 area entries skip the area id filter and are inserted as read, each with the slot
        // id it carries.
        while (!this.mIsCancel && this.mAreaListCounterSlot1 < this.mAreaListInfoListSlot1.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.AreaListInfo areaListInfo = this.mAreaListInfoListSlot1.get(this.mAreaListCounterSlot1);
            this.mAreaListCounterSlot1++;
            if (areaListInfo != null) {
                String areaId = areaListInfo.getAreaId();
                int slotId = areaListInfo.getSlotId();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.BlackListArea.URI_AREA_LIST);
                builder.withValue("area_id", areaId);
                builder.withValue("slot_id", Integer.valueOf(slotId));
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert AreaList slot 1 failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // Example for slot 0 entries CN, US, OTHERS, JP. CN triggers deleteOther, then CN and US
        // are queued. At OTHERS the queue is applied and correctionData replaces all rows of the
        // slot with one OTHERS row, and JP is never read.
        while (!this.mIsCancel && this.mCountryListCounterSlot0 < this.mCountryListInfoListSlot0.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.CountryListInfo countryListInfo = this.mCountryListInfoListSlot0.get(this.mCountryListCounterSlot0);
            this.mCountryListCounterSlot0++;
            if (countryListInfo != null) {
                String countryCode = countryListInfo.getCountryCode();
                int slotId = countryListInfo.getSlotId();
                // Checked for every non-null entry, but true only the first time.
                if (this.mDeleteOtherSlot0) {
                    deleteOther(slotId);
                    this.mDeleteOtherSlot0 = false;
                }
                // An OTHERS entry overrides the whole slot. The queued operations are applied
                // first, then the slot's country rows are rewritten directly rather than through
                // the batch.
                if (countryCode.equals("OTHERS")) {
                    // Flushing first matters. Otherwise this slot's queued inserts would be
                    // applied after correctionData and would be stored next to the OTHERS row.
                    try {
                        getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                    } catch (Exception e) {
                        Log.e("BlacklistRestorePlugin", "batch insert before country OTHERS failed." + e);
                    }
                    // These operations are not sent again, so clearing here keeps the next flush
                    // from applying the same inserts a second time.
                    this.mRecodOps.clear();
                    correctionData(slotId);
                    // The counter jumps to the list size, so the skipped entries count as
                    // completed. The break comes before mCompletedCount is recomputed, so the jump
                    // shows up only when a later loop recomputes it.
                    this.mCountryListCounterSlot0 = this.mCountryListInfoListSlot0.size();
                    break;
                }
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.BlackListAreaForCountry.URI_AREA_LIST_FOR_COUNTRY);
                builder.withValue("country_code", countryCode);
                builder.withValue("slot_id", Integer.valueOf(slotId));
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert country list slot 0 failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // Slot 1 has its own deleteOther flag, so its first non-null entry removes its stored
        // OTHERS row whatever the slot 0 loop did.
        while (!this.mIsCancel && this.mCountryListCounterSlot1 < this.mCountryListInfoListSlot1.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.CountryListInfo countryListInfo = this.mCountryListInfoListSlot1.get(this.mCountryListCounterSlot1);
            this.mCountryListCounterSlot1++;
            if (countryListInfo != null) {
                String countryCode = countryListInfo.getCountryCode();
                int slotId = countryListInfo.getSlotId();
                if (this.mDeleteOtherSlot1) {
                    deleteOther(slotId);
                    this.mDeleteOtherSlot1 = false;
                }
                // Same OTHERS handling as slot 0; the slot 0 rows restored just before stay.
                if (countryCode.equals("OTHERS")) {
                    try {
                        getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                    } catch (Exception e) {
                        Log.e("BlacklistRestorePlugin", "batch insert before country OTHERS failed." + e);
                    }
                    this.mRecodOps.clear();
                    correctionData(slotId);
                    this.mCountryListCounterSlot1 = this.mCountryListInfoListSlot1.size();
                    break;
                }
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.BlackListAreaForCountry.URI_AREA_LIST_FOR_COUNTRY);
                builder.withValue("country_code", countryCode);
                builder.withValue("slot_id", Integer.valueOf(slotId));
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert country list slot 1 failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // Inserts every non-null entry of the slot 0 file with the slot id it carries, -1
        // included. The slot 1 loop relies on this.
        while (!this.mIsCancel && this.mKeywordCounter < this.mKeywordInfoList.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.KeywordInfo keywordInfo = this.mKeywordInfoList.get(this.mKeywordCounter);
            this.mKeywordCounter++;
            if (keywordInfo != null) {
                String keyword = keywordInfo.getKeyword();
                int slotId = keywordInfo.getSlotId();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.KeyWord.URI_KW_LIST);
                builder.withValue("keyword", keyword);
                builder.withValue("slot_id", Integer.valueOf(slotId));
                // The type column is written only when this feature option is on. Otherwise the
                // insert carries the keyword and slot id only.
                if (LazyLoadFeatureOption.getMmsSupportReconstruct()) {
                    builder.withValue("type", Integer.valueOf(keywordInfo.getType()));
                }
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert Keyword slot 0 failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        while (!this.mIsCancel && this.mKeywordCounterSlot1 < this.mKeywordInfoListSlot1.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.KeywordInfo keywordInfo = this.mKeywordInfoListSlot1.get(this.mKeywordCounterSlot1);
            this.mKeywordCounterSlot1++;
            // A keyword of both slots (-1) is in the slot 0 file too and was restored from there.
            if (keywordInfo != null && keywordInfo.getSlotId() != -1) {
                String keyword = keywordInfo.getKeyword();
                int slotId = keywordInfo.getSlotId();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.KeyWord.URI_KW_LIST);
                builder.withValue("keyword", keyword);
                builder.withValue("slot_id", Integer.valueOf(slotId));
                if (LazyLoadFeatureOption.getMmsSupportReconstruct()) {
                    builder.withValue("type", Integer.valueOf(keywordInfo.getType()));
                }
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert Keyword slot 1 failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // Same pattern as the keyword loops but with the SpecialName column. Slot 0 inserts
        // entries marked for both slots as read.
        while (!this.mIsCancel && this.mSpecialNameCounter < this.mSpecialNameInfoList.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                        // This loop logs an interrupt while paused, where the others swallow it.
                        // In both cases the while loop waits again if the flag is still set.
                        CommonUtils.logWarn("BlacklistRestorePlugin", "InterruptedException e = " + e);
                    }
                }
            }
            Infos.SpecialNameInfo specialNameInfo = this.mSpecialNameInfoList.get(this.mSpecialNameCounter);
            this.mSpecialNameCounter++;
            if (specialNameInfo != null) {
                String specialName = specialNameInfo.getSpecialName();
                int slotId = specialNameInfo.getSlotId();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.SpecialName.URI_SN_LIST);
                builder.withValue("SpecialName", specialName);
                builder.withValue("slot_id", Integer.valueOf(slotId));
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert Special Name slot 0 failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        while (!this.mIsCancel && this.mSpecialNameCounterSlot1 < this.mSpecialNameInfoListSlot1.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.SpecialNameInfo specialNameInfo = this.mSpecialNameInfoListSlot1.get(this.mSpecialNameCounterSlot1);
            this.mSpecialNameCounterSlot1++;
            // Same for a special name of both slots.
            if (specialNameInfo != null && specialNameInfo.getSlotId() != -1) {
                String specialName = specialNameInfo.getSpecialName();
                int slotId = specialNameInfo.getSlotId();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.SpecialName.URI_SN_LIST);
                builder.withValue("SpecialName", specialName);
                builder.withValue("slot_id", Integer.valueOf(slotId));
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert Special Name slot 1 failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // Each station is first matched against stored rows by address and cell id, which gives an
        // insert, an update or nothing.
        while (!this.mIsCancel && this.mBaseStationListCounter < this.mBaseStationInfoList.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.PseudoBaseStationInfo pseudoBaseStationInfo = this.mBaseStationInfoList.get(this.mBaseStationListCounter);
            this.mBaseStationListCounter++;
            if (pseudoBaseStationInfo != null) {
                int cellID = pseudoBaseStationInfo.getCellID();
                String stationName = pseudoBaseStationInfo.getStationName();
                String address = pseudoBaseStationInfo.getAddress();
                long date = pseudoBaseStationInfo.getDate();
                int readCount = pseudoBaseStationInfo.getReadCount();
                int count = pseudoBaseStationInfo.getCount();
                double latitude = pseudoBaseStationInfo.getLatitude();
                double longitude = pseudoBaseStationInfo.getLongitude();
                // -1: no stored row, insert; 0: stored row already has an equal or higher count, skip; >0: row id to update
                long stationId = -1;
                // The query goes straight to the provider, so it sees applied rows only. An
                // earlier entry of this list still waiting in mRecodOps is not found.
                // Try-with-resources accepts a null cursor and simply skips closing it.
                try (Cursor query = PseudoBaseStationQueryUtil.query(getContext(), address, cellID)) {
                    if (query != null && query.moveToFirst()) {
                        // Column 0 is read as the stored row id and column 6 is compared with the
                        // backup's count. These positions depend on the projection that
                        // PseudoBaseStationQueryUtil uses.
                        stationId = query.getInt(0);
                        // Example: a stored count of 3 against a backup count of 5 keeps the row
                        // id and queues an update. A stored count of 5 against a backup count of 5
                        // or less gives 0, and nothing is queued.
                        if (query.getInt(6) >= count) {
                            stationId = 0;
                        }
                    }
                }
                if (stationId == -1) {
                    // A new station gets every field of the backup entry, with readCount going
                    // into the is_read column.
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.sUriPseudoBaseStation);
                    builder.withValue("cell_id", Integer.valueOf(cellID));
                    builder.withValue("station_name", stationName);
                    builder.withValue("address", address);
                    builder.withValue("date", Long.valueOf(date));
                    builder.withValue("is_read", Integer.valueOf(readCount));
                    builder.withValue("count", Integer.valueOf(count));
                    builder.withValue("latitude", Double.valueOf(latitude));
                    builder.withValue("longitude", Double.valueOf(longitude));
                    this.mRecodOps.add(builder.build());
                } else if (stationId > 0) {
                    // The update keeps cell_id, station_name and address as stored, since the
                    // match was made on address and cell id. It replaces date, is_read, count and
                    // the coordinates with the backup values.
                    ContentProviderOperation.Builder newUpdate = ContentProviderOperation.newUpdate(DatabaseConstants.sUriPseudoBaseStation);
                    newUpdate.withValue("date", Long.valueOf(date));
                    newUpdate.withValue("is_read", Integer.valueOf(readCount));
                    newUpdate.withValue("count", Integer.valueOf(count));
                    newUpdate.withValue("latitude", Double.valueOf(latitude));
                    newUpdate.withValue("longitude", Double.valueOf(longitude));
                    newUpdate.withSelection("_id = " + stationId, null);
                    this.mRecodOps.add(newUpdate.build());
                }
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert base station failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // Call record entries are inserted with contact id, photo id, number and, when non-empty,
        // name. This list carries no block type, list type, note or function type.
        while (!this.mIsCancel && this.mCallRecordCustomListCounter < this.mCallRecordCustomListInfoList.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.CallRecordCustomListInfo callRecordCustomListInfo = this.mCallRecordCustomListInfoList.get(this.mCallRecordCustomListCounter);
            this.mCallRecordCustomListCounter++;
            if (callRecordCustomListInfo != null) {
                callRecordCustomListInfo.getId();
                String number = callRecordCustomListInfo.getNumber();
                String name = callRecordCustomListInfo.getName();
                long photoId = callRecordCustomListInfo.getPhotoId();
                long contactId = callRecordCustomListInfo.getContactId();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DatabaseConstants.CallRecordCustomList.URI_LIST);
                ContentValues contentValues = new ContentValues(4);
                contentValues.put("contactID", Long.valueOf(contactId));
                if (!TextUtils.isEmpty(name)) {
                    contentValues.put("name", name);
                }
                contentValues.put("photo_id", Long.valueOf(photoId));
                contentValues.put("number", number);
                builder.withValues(contentValues);
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert call record custom list failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // Whitelist entries go to the same blacklist content URI with the same columns as the
        // first loop. They differ only in the values they carry, such as list_type.
        while (!this.mIsCancel && this.mWhiteListCounter < this.mWhiteListInfoList.size()) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Infos.WhiteListInfo whiteListInfo = this.mWhiteListInfoList.get(this.mWhiteListCounter);
            this.mWhiteListCounter++;
            if (whiteListInfo != null) {
                whiteListInfo.getId();
                String number = whiteListInfo.getNumber();
                String name = whiteListInfo.getName();
                int blockType = whiteListInfo.getBlockType();
                long photoId = whiteListInfo.getPhotoId();
                long contactId = whiteListInfo.getContactId();
                int listType = whiteListInfo.getListType();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BlackListProvider.BlacklistContract.CONTENT_URI);
                ContentValues contentValues = new ContentValues(4);
                contentValues.put("contactID", Long.valueOf(contactId));
                contentValues.put("block_type", Integer.valueOf(blockType));
                if (!TextUtils.isEmpty(name)) {
                    contentValues.put("name", name);
                }
                contentValues.put("photo_id", Long.valueOf(photoId));
                contentValues.put("number", number);
                contentValues.put("list_type", Integer.valueOf(listType));
                if (whiteListInfo.getNote() != null) {
                    contentValues.put("note", whiteListInfo.getNote());
                }
                contentValues.put("function_type", Integer.valueOf(whiteListInfo.getFunctionType()));
                builder.withValues(contentValues);
                this.mRecodOps.add(builder.build());
            }
            this.mCompletedCount = this.mAreaListCounter + this.mAreaListCounterSlot1 + this.mBlackListCounter + this.mKeywordCounter + this.mKeywordCounterSlot1 + this.mBaseStationListCounter + this.mCallRecordCustomListCounter + this.mWhiteListCounter + this.mCountryListCounterSlot0 + this.mCountryListCounterSlot1 + this.mSpecialNameCounter + this.mSpecialNameCounterSlot1;
            if ((this.mRecodOps.size() % BATCH_SIZE == 0) || this.mCompletedCount >= this.mMaxCount) {
                try {
                    getContext().getContentResolver().applyBatch(DatabaseConstants.AUTHORITY, this.mRecodOps);
                } catch (Exception e) {
                    Log.e("BlacklistRestorePlugin", "batch insert whiteList failed." + e);
                }
                this.mRecodOps.clear();
            }
            Bundle result = new Bundle();
            ProgressHelper.putMaxCount(result, this.mMaxCount);
            ProgressHelper.putCompletedCount(result, this.mCompletedCount);
            this.mBRPluginHandler.updateProgress(result);
        }
        // With no settings file, or after a cancel, the preference flag is set to false and no
        // other setting is touched.
        if (this.mIsCancel || this.mSettingsDataInfo == null) {
            CommonUtils.logDebug("BlacklistRestorePlugin", "is cancel or mSettingsDataInfo is null");
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("has_restore_settings_data", false).apply();
        } else {
            CommonUtils.logDebug("BlacklistRestorePlugin", "restore settings data");
            // The flag is set to true before the pause wait below. If a cancel arrives during that
            // wait, it stays true even though the settings are then not applied.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("has_restore_settings_data", true).apply();
            // One more pause check, because applying settings is a single step with no per-item
            // loop. A cancel during this wait leaves the settings as they are.
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i("BlacklistRestorePlugin", "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (!this.mIsCancel) {
                setBlacklistSettingsData(getContext(), this.mSettingsDataInfo);
            }
            // Drops the parsed settings, so a later onRestore on this instance would take the
            // false branch above.
            this.mSettingsDataInfo = null;
        }
        Log.i("BlacklistRestorePlugin", "onRestore end -------------");
    }

    @Override
    public void onCancel(Bundle bdl) {
        Log.i("BlacklistRestorePlugin", "onCancel ----------------------");
        // Clearing mIsPause before notifying is what lets a paused restore leave its wait loop.
        // The loop then sees mIsCancel in its condition and stops.
        this.mIsCancel = true;
        this.mIsPause = false;
        synchronized (this.mProgressLock) {
            // notifyAll must be called while holding mProgressLock. Outside the synchronized block
            // it would throw IllegalMonitorStateException.
            this.mProgressLock.notifyAll();
            Log.i("BlacklistRestorePlugin", "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onPause(Bundle bdl) {
        // Only sets the flag; no lock or notify is needed here. The restore thread blocks at its
        // next pause check, so the item in progress, its flush and its progress report finish
        // first.
        this.mIsPause = true;
    }

    @Override
    public void onContinue(Bundle bdl) {
        Log.i("BlacklistRestorePlugin", "onContinue -------------");
        // Wakes a restore thread waiting on mProgressLock. If none is waiting, the cleared flag
        // alone lets the next pause check pass.
        this.mIsPause = false;
        synchronized (this.mProgressLock) {
            this.mProgressLock.notifyAll();
            Log.i("BlacklistRestorePlugin", "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public Bundle onPreview(Bundle bdl) {
        // Returns null, so this plugin gives no preview data.
        return null;
    }

    @Override
    public Bundle onDestroy(Bundle bdl) {
        // Empties the parsed lists and drops the queue, so any operations still in mRecodOps are
        // never applied.
        ArrayList<BlacklistInfo> recordList = this.mRecordList;
        if (recordList != null) {
            recordList.clear();
        }
        ArrayList<Infos.KeywordInfo> keywordList = this.mKeywordInfoList;
        if (keywordList != null) {
            keywordList.clear();
        }
        ArrayList<Infos.KeywordInfo> keywordListSlot1 = this.mKeywordInfoListSlot1;
        if (keywordListSlot1 != null) {
            keywordListSlot1.clear();
        }
        ArrayList<Infos.SpecialNameInfo> specialNameList = this.mSpecialNameInfoList;
        if (specialNameList != null) {
            specialNameList.clear();
        }
        ArrayList<Infos.SpecialNameInfo> specialNameListSlot1 = this.mSpecialNameInfoListSlot1;
        if (specialNameListSlot1 != null) {
            specialNameListSlot1.clear();
        }
        ArrayList<Infos.AreaListInfo> areaList = this.mAreaListInfoList;
        if (areaList != null) {
            areaList.clear();
        }
        ArrayList<Infos.AreaListInfo> areaListSlot1 = this.mAreaListInfoListSlot1;
        if (areaListSlot1 != null) {
            areaListSlot1.clear();
        }
        ArrayList<Infos.PseudoBaseStationInfo> baseStationList = this.mBaseStationInfoList;
        if (baseStationList != null) {
            baseStationList.clear();
        }
        ArrayList<Infos.CallRecordCustomListInfo> callRecordCustomList = this.mCallRecordCustomListInfoList;
        if (callRecordCustomList != null) {
            callRecordCustomList.clear();
        }
        ArrayList<Infos.WhiteListInfo> whiteList = this.mWhiteListInfoList;
        if (whiteList != null) {
            whiteList.clear();
        }
        if (this.mRecodOps != null) {
            this.mRecodOps = null;
        }
        Bundle result = new Bundle();
        // Reports cancel if onCancel ran, and success otherwise. Failed batches and unreadable
        // files are only logged and do not change the result. The counts are whatever onRestore
        // left in the fields.
        ProgressHelper.putBRResult(result, this.mIsCancel ? ProgressHelper.BR_RESULT_CANCEL : ProgressHelper.BR_RESULT_SUCCESS);
        ProgressHelper.putMaxCount(result, this.mMaxCount);
        ProgressHelper.putCompletedCount(result, this.mCompletedCount);
        Log.i("BlacklistRestorePlugin", "onDestroy result = " + result);
        return result;
    }

    /**
     * Reads the whole file into memory and decodes it once, as UTF-8, at end of stream, so a
     * multi-byte character split across two reads still decodes correctly. For example, a
     * 1200-byte file is read as 512, 512 and 176 bytes before read returns -1. It returns null on
     * an I/O error, a null pointer or a bad index, and onPrepare treats that like a missing file.
     */
    private String getXmlInfo(String fullName) {
        FileInputStream inputStream = null;
        try {
            // The descriptor comes from the inherited getFileDescriptor. If it is null, the
            // FileInputStream constructor throws NullPointerException, which the catch below turns
            // into a null result.
            inputStream = new FileInputStream(getFileDescriptor(fullName, ParcelFileDescriptor.MODE_READ_WRITE));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[CAPACITY];
            while (true) {
                int read = inputStream.read(buffer, 0, CAPACITY);
                if (read != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    // Returning from inside the loop still runs the finally block, which closes
                    // the stream.
                    return byteArrayOutputStream.toString("UTF-8");
                }
            }
        } catch (IOException e) {
            Log.e("BlacklistRestorePlugin", "e = " + e);
            return null;
        } catch (NullPointerException e) {
            Log.e("BlacklistRestorePlugin", "e = " + e);
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.e("BlacklistRestorePlugin", "e = " + e);
            return null;
        } finally {
            // A failure to close is only logged and does not replace the result already chosen.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("BlacklistRestorePlugin", "e = " + e);
                }
            }
        }
    }

    /**
     * Writes the backup's settings to three stores: default SharedPreferences through one editor
     * applied near the end, customize settings through separate CustomizeSettingsUtil calls, and
     * four global settings. Most int fields use -1 and the Boolean and set fields use null to mean
     * absent, and an absent value leaves the device value unchanged.
     */
    private void setBlacklistSettingsData(Context context, Infos.SettingsDataInfo settingsDataInfo) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // These schedule and mark-number values are written without a -1 check, so whatever the
        // parser left in these fields replaces the device values.
        edit.putInt("auto_open_and_close", settingsDataInfo.mAutoOpenAndClose);
        edit.putInt("open_days_0", settingsDataInfo.mOpenDaysSlot0);
        edit.putInt("open_start_hour_0", settingsDataInfo.mOpenStartHourSlot0);
        edit.putInt("open_start_minute_0", settingsDataInfo.mOpenStartMinuteSlot0);
        edit.putInt("open_end_hour_0", settingsDataInfo.mOpenEndHourSlot0);
        edit.putInt("open_end_minute_0", settingsDataInfo.mOpenEndMinuteSlot0);
        edit.putInt("open_days_1", settingsDataInfo.mOpenDaysSlot1);
        edit.putInt("open_start_hour_1", settingsDataInfo.mOpenStartHourSlot1);
        edit.putInt("open_start_minute_1", settingsDataInfo.mOpenStartMinuteSlot1);
        edit.putInt("open_end_hour_1", settingsDataInfo.mOpenEndHourSlot1);
        edit.putInt("open_end_minute_1", settingsDataInfo.mOpenEndMinuteSlot1);
        edit.putInt("not_intercept_repeat_call", settingsDataInfo.mNotInterceptRepeatCall);
        edit.putInt("not_intercept_credible_strangers", settingsDataInfo.mNotInterceptCredibleStrangers);
        edit.putInt(SettingsKeys.HARASS_MARK_NUMBER_FRAUD, settingsDataInfo.mHarassInterceptMarkNumberFraud);
        edit.putInt(SettingsKeys.HARASS_MARK_NUMBER_FRAUD_SLOT1, settingsDataInfo.mHarassInterceptMarkNumberFraudSlot1);
        edit.putInt(SettingsKeys.HARASS_MARK_NUMBER_HARASSMENT, settingsDataInfo.mHarassInterceptMarkNumberHarassment);
        edit.putInt(SettingsKeys.HARASS_MARK_NUMBER_HARASSMENT_SLOT1, settingsDataInfo.mHarassInterceptMarkNumberHarassmentSlot1);
        edit.putInt(SettingsKeys.HARASS_MARK_NUMBER_ADVERTISING, settingsDataInfo.mHarassInterceptMarkNumberAdvertising);
        edit.putInt(SettingsKeys.HARASS_MARK_NUMBER_ADVERTISING_SLOT1, settingsDataInfo.mHarassInterceptMarkNumberAdvertisingSlot1);
        edit.putInt(SettingsKeys.HARASS_MARK_NUMBER_INTERMEDIARY, settingsDataInfo.mHarassInterceptMarkNumberIntermediary);
        edit.putInt(SettingsKeys.HARASS_MARK_NUMBER_INTERMEDIARY_SLOT1, settingsDataInfo.mHarassInterceptMarkNumberIntermediarySlot1);
        // The four mark keys follow the -1 rule, so only values present in the backup are written.
        int fraudKey = settingsDataInfo.mHarassInterceptMarkFraudKey;
        if (fraudKey != -1) {
            CustomizeSettingsUtil.putInt(context, 1, SettingsKeys.HARASS_MARK_FRAUD_KEY, fraudKey);
        }
        int harassmentKey = settingsDataInfo.mHarassInterceptMarkHarassmentKey;
        if (harassmentKey != -1) {
            CustomizeSettingsUtil.putInt(context, 1, SettingsKeys.HARASS_MARK_HARASSMENT_KEY, harassmentKey);
        }
        int advertisingKey = settingsDataInfo.mHarassInterceptMarkAdvertisingKey;
        if (advertisingKey != -1) {
            CustomizeSettingsUtil.putInt(context, 1, SettingsKeys.HARASS_MARK_ADVERTISING_KEY, advertisingKey);
        }
        int intermediaryKey = settingsDataInfo.mHarassInterceptMarkIntermediaryKey;
        if (intermediaryKey != -1) {
            CustomizeSettingsUtil.putInt(context, 1, SettingsKeys.HARASS_MARK_INTERMEDIARY_KEY, intermediaryKey);
        }
        // Set to the fixed value 5 on every settings restore, whatever the backup holds.
        Settings.Global.putInt(context.getContentResolver(), SettingsKeys.GLOBAL_MARK_FRAUD, 5);
        Settings.Global.putInt(context.getContentResolver(), SettingsKeys.GLOBAL_MARK_HARASSMENT, 5);
        Settings.Global.putInt(context.getContentResolver(), SettingsKeys.GLOBAL_MARK_ADVERTISING, 5);
        Settings.Global.putInt(context.getContentResolver(), SettingsKeys.GLOBAL_MARK_INTERMEDIARY, 5);
        // Notification options have three cases. With this option on and a backup marked new, the
        // four per-slot values are copied when present. With the option on and an older backup,
        // each slot keeps the device value if it has one and otherwise takes the single backup
        // value. With the option off, only the single value is written, to one key.
        if (LazyLoadFeatureOption.getAllSupportReconstruct()) {
            if (settingsDataInfo.isNewInterceptNotification) {
                int callSlot0 = settingsDataInfo.mInterceptNotificationOptionsCall_0;
                if (callSlot0 != -1) {
                    CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_0", callSlot0);
                }
                int callSlot1 = settingsDataInfo.mInterceptNotificationOptionsCall_1;
                if (callSlot1 != -1) {
                    CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_1", callSlot1);
                }
                int smsSlot0 = settingsDataInfo.mInterceptNotificationOptionsSMS_0;
                if (smsSlot0 != -1) {
                    CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_0", smsSlot0);
                }
                int smsSlot1 = settingsDataInfo.mInterceptNotificationOptionsSMS_1;
                if (smsSlot1 != -1) {
                    CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_1", smsSlot1);
                }
            } else {
                // The per-slot fields of the parsed object are overwritten with the device's
                // current values, -1 when unset. Example: the device holds 2 for call slot 0 and
                // the backup's single option is 1. Call slot 0 is then rewritten as 2, while an
                // unset SMS slot 1 gets 1.
                settingsDataInfo.mInterceptNotificationOptionsCall_0 = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_0", -1);
                settingsDataInfo.mInterceptNotificationOptionsCall_1 = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_1", -1);
                settingsDataInfo.mInterceptNotificationOptionsSMS_0 = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_0", -1);
                settingsDataInfo.mInterceptNotificationOptionsSMS_1 = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_1", -1);
                int callSlot0 = settingsDataInfo.mInterceptNotificationOptionsCall_0;
                if (callSlot0 != -1) {
                    CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_0", callSlot0);
                } else {
                    int options = settingsDataInfo.mInterceptNotificationOptions;
                    if (options != -1) {
                        CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_0", options);
                    }
                }
                int callSlot1 = settingsDataInfo.mInterceptNotificationOptionsCall_1;
                if (callSlot1 != -1) {
                    CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_1", callSlot1);
                } else {
                    int options = settingsDataInfo.mInterceptNotificationOptions;
                    if (options != -1) {
                        CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_1", options);
                    }
                }
                int smsSlot0 = settingsDataInfo.mInterceptNotificationOptionsSMS_0;
                if (smsSlot0 != -1) {
                    CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_0", smsSlot0);
                } else {
                    int options = settingsDataInfo.mInterceptNotificationOptions;
                    if (options != -1) {
                        CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_0", options);
                    }
                }
                int smsSlot1 = settingsDataInfo.mInterceptNotificationOptionsSMS_1;
                if (smsSlot1 != -1) {
                    CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_1", smsSlot1);
                } else {
                    int options = settingsDataInfo.mInterceptNotificationOptions;
                    if (options != -1) {
                        CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_1", options);
                    }
                }
            }
        } else {
            int options = settingsDataInfo.mInterceptNotificationOptions;
            if (options != -1) {
                CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_comm_phone_intercept_notify", options);
            }
        }
        // From here on, each value is written only when present: ints other than -1 and Booleans
        // other than null, the Booleans stored as 1 or 0.
        int useSim1Rules = settingsDataInfo.mUseSim1Rules;
        if (useSim1Rules != -1) {
            CustomizeSettingsUtil.putInt(context, 1, SettingsKeys.USE_SIM1_RULES, useSim1Rules);
        }
        int interceptUnknown = settingsDataInfo.mInterceptUnknown;
        if (interceptUnknown != -1) {
            CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_harass_intercept_unknown", interceptUnknown);
        }
        int interceptRingOne = settingsDataInfo.mInterceptRingOne;
        if (interceptRingOne != -1) {
            CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_harass_intercept_ringing", interceptRingOne);
        }
        int interceptAllStranger = settingsDataInfo.mInterceptAllStranger;
        if (interceptAllStranger != -1) {
            CustomizeSettingsUtil.putInt(context, 1, SettingsKeys.INTERCEPT_ALL_STRANGER, interceptAllStranger);
        }
        int interceptAllIncoming = settingsDataInfo.mInterceptAllIncoming;
        if (interceptAllIncoming != -1) {
            CustomizeSettingsUtil.putInt(context, 1, SettingsKeys.INTERCEPT_ALL_INCOMING, interceptAllIncoming);
        }
        if (settingsDataInfo.mInterceptMarkInfoEnable != null) {
            CustomizeSettingsUtil.putInt(context, 1, "oplus_customize_intercept_incoming_mark_info", settingsDataInfo.mInterceptMarkInfoEnable.booleanValue() ? 1 : 0);
        }
        if (settingsDataInfo.mInterceptSMSEnable != null) {
            CustomizeSettingsUtil.putInt(context, 1, "pref_key_information_anti_harassment", settingsDataInfo.mInterceptSMSEnable.booleanValue() ? 1 : 0);
        }
        int attribution = settingsDataInfo.mInterceptAttribution;
        if (attribution != -1) {
            edit.putInt("harass_intercept_attribution", attribution);
        }
        int markedNumber = settingsDataInfo.mInterceptMarkedNumber;
        // A present marked-number value is written to two preference keys, the v2 key and the
        // plain key, with the same number.
        if (markedNumber != -1) {
            edit.putInt("harass_intercept_marked_number_v2", markedNumber);
            edit.putInt("harass_intercept_marked_number", settingsDataInfo.mInterceptMarkedNumber);
        }
        int specialNameNumber = settingsDataInfo.mInterceptSpecialNameNumber;
        if (specialNameNumber != -1) {
            CustomizeSettingsUtil.putInt(context, 1, "harass_intercept_special_name_number", specialNameNumber);
        }
        // Foreign-number values are restored only when this feature option is on. The unblock
        // country lists become string sets under keys from getUnblockCountryIsoKey, whose first
        // argument is 0 for the call lists and 1 for the SMS lists and whose second argument is
        // the slot.
        if (LazyLoadFeatureOption.getSupportForeignNumberBlock()) {
            int foreignNumber = settingsDataInfo.mInterceptForeignNumber;
            if (foreignNumber != -1) {
                CustomizeSettingsUtil.putInt(context, 1, "harass_intercept_call_foreign_number_key", foreignNumber);
            }
            int foreignRoamingNumber = settingsDataInfo.mNotInterceptForeignRoamingNumber;
            if (foreignRoamingNumber != -1) {
                CustomizeSettingsUtil.putInt(context, 1, "harass_not_intercept_call_foreign_roaming_number", foreignRoamingNumber);
            }
            if (settingsDataInfo.mInterceptCallForeignNumberUnblockCountrySlot0 != null) {
                edit.putStringSet(PhoneNoInquireDataForCountryUtil.getUnblockCountryIsoKey(0, 0), PhoneNoInquireDataForCountryUtil.toCountryCodeSet(settingsDataInfo.mInterceptCallForeignNumberUnblockCountrySlot0));
            }
            if (settingsDataInfo.mInterceptCallForeignNumberUnblockCountrySlot1 != null) {
                edit.putStringSet(PhoneNoInquireDataForCountryUtil.getUnblockCountryIsoKey(0, 1), PhoneNoInquireDataForCountryUtil.toCountryCodeSet(settingsDataInfo.mInterceptCallForeignNumberUnblockCountrySlot1));
            }
            if (settingsDataInfo.mInterceptSmsForeignNumberUnblockCountrySlot0 != null) {
                edit.putStringSet(PhoneNoInquireDataForCountryUtil.getUnblockCountryIsoKey(1, 0), PhoneNoInquireDataForCountryUtil.toCountryCodeSet(settingsDataInfo.mInterceptSmsForeignNumberUnblockCountrySlot0));
            }
            if (settingsDataInfo.mInterceptSmsForeignNumberUnblockCountrySlot1 != null) {
                edit.putStringSet(PhoneNoInquireDataForCountryUtil.getUnblockCountryIsoKey(1, 1), PhoneNoInquireDataForCountryUtil.toCountryCodeSet(settingsDataInfo.mInterceptSmsForeignNumberUnblockCountrySlot1));
            }
        }
        if (LazyLoadFeatureOption.getSupportCallForwardingBlock()) {
            int callForwardingNumber = settingsDataInfo.mInterceptCallForwardingNumber;
            if (callForwardingNumber != -1) {
                CustomizeSettingsUtil.putInt(context, 1, "harass_intercept_call_forwarding_number", callForwardingNumber);
            }
        }
        // All preference puts above take effect here together. SharedPreferences.apply updates the
        // in-memory values at once and writes the file later, so the calls below already read the
        // new values.
        edit.apply();
        // When the feature is on but the backup holds no foreign-number value, migrateForeignAreas
        // is called instead, after the preference edits are in place.
        if (LazyLoadFeatureOption.getSupportForeignNumberBlock() && settingsDataInfo.mInterceptForeignNumber == -1) {
            ForeignInfoUtil.migrateForeignAreas(null, true);
        }
        // Called after every preference and customize write above, and before the anti-fraud and
        // account steps.
        SettingsRefreshUtil.refresh(context);
        // The anti-fraud status is restored only when the device supports it and the backup holds
        // a value other than -1. A status of 1 also turns the switch on, while any other value
        // leaves the switch as it is. Otherwise the value is only logged, when logging is enabled.
        if (FeatureSupportUtil.isAntiFraudSupported(context) && settingsDataInfo.mNationAntiFraudStatus != -1) {
            AntiFraudUtil.setNationAntiFraudStatus(context, settingsDataInfo.mNationAntiFraudStatus);
            if (settingsDataInfo.mNationAntiFraudStatus == 1) {
                AntiFraudSwitchUtil.setEnabled(context, true);
            }
        } else if (CommonUtils.isLogEnabled()) {
            CommonUtils.logDebug("BlacklistRestorePlugin", "mNationAntiFraudStatus " + settingsDataInfo.mNationAntiFraudStatus);
        }
        if (AccountSyncUtil.isSupported() && settingsDataInfo.mAccountSync != null) {
            // mAccountSync has the form state;accountName and is split at the first semicolon
            // only, so "1;a;b" gives state 1 and name a;b. A string with no semicolon gives one
            // part and is only logged.
            String[] split = settingsDataInfo.mAccountSync.split(";", 2);
            if (split.length == 2) {
                String accountName = split[1];
                // Sync is changed only when the saved account name matches the current account.
                // State 1 enables sync for that account, 0 disables it, and any other state is
                // logged.
                if (TextUtils.isEmpty(accountName) || !accountName.equals(AccountSyncUtil.getAccountName())) {
                    CommonUtils.logDebug("BlacklistRestorePlugin", "account is not same");
                } else if ("1".equals(split[0])) {
                    AccountSyncUtil.setAccountSync(true, accountName);
                } else if ("0".equals(split[0])) {
                    AccountSyncUtil.disableAccountSync();
                } else {
                    CommonUtils.logWarn("BlacklistRestorePlugin", "mAccountSync state: " + split[0]);
                }
            } else {
                CommonUtils.logWarn("BlacklistRestorePlugin", "mAccountSync mAccountSync: " + settingsDataInfo.mAccountSync);
            }
        }
    }
}
