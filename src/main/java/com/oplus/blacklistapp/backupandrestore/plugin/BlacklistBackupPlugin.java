/*
 * Backs up the interception lists held by the blacklist provider, together with the related
 * settings, into XML files under the backup root. onCreate opens one cursor per category and sums
 * their row counts. onPrepare creates an XML composer for each category that has rows. onBackup
 * copies every row into an in-memory list and then starts a WriteCRXMLThread, which feeds the
 * lists into the composers. onDestroy waits for that thread through mLock and
 * mIsWaitWritingThread, finishes each composer, writes its file and closes the cursors, while
 * pause and cancel reach the reading loops through mIsPause, mIsCancel and mProgressLock.
 */
package com.oplus.blacklistapp.backupandrestore.plugin;

import settings.SettingsKeys;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import cloudaccount.AccountSyncUtil;

import customize.CustomizeSettingsUtil;

import prefs.PreferenceReader;
import preference.SettingsQueryHelper;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.compat.DataSizeUtils;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.blacklist.database.DatabaseConstants;
import com.oplus.blacklistapp.countryintercept.PhoneNoInquireDataForCountryUtil;
import com.oplus.feature.LazyLoadFeatureOption;
import com.oplus.utils.AntiFraudUtil;
import com.oplus.blacklist.database.BlackListProvider;
import com.oplus.utils.CommonUtils;
import com.oplus.utils.ContactsNumberMaskUtil;
import com.oplus.utils.FeatureSupportUtil;
import com.oplus.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import app.featureoption.FeatureOption;

/**
 * The host engine drives this plugin through the BackupPlugin callbacks, and its state only holds
 * together when they run as onCreate, onPrepare, onBackup, then onDestroy. Each step uses fields
 * the one before it set: cursors and counts first, then composers and mTargetPath, then filled
 * lists and the running writer thread.
 */
public class BlacklistBackupPlugin extends BackupPlugin {
    /**
     * Column names read from blacklist-table rows. The blacklist, whitelist and call-record custom
     * list loops look up columns by these names with getColumnIndexOrThrow, so a missing column
     * makes that row throw and be skipped rather than stopping the loop.
     */
    private static final String BLACKLIST_BLOCK_TYPE = "block_type";
    private static final String BLACKLIST_CONTACTID = "contactID";
    private static final String BLACKLIST_FUNCTION_TYPE = "function_type";
    private static final String BLACKLIST_ID = "_id";
    private static final String BLACKLIST_LISTTYPE = "list_type";
    private static final String BLACKLIST_NAME = "name";
    private static final String BLACKLIST_NOTE = "note";
    private static final String BLACKLIST_NUMBER = "number";
    private static final String BLACKLIST_PHOTOID = "photo_id";
    private static final String BLACKLIST_REVERSE_NUMBER = "reverse_number";
    private static final String TAG = "BlacklistBackupPlugin";
    /**
     * Category code passed with mMaxCount to DataSizeUtils.estimateSize in onPreview to get the
     * preview data size.
     */
    private static final int TYPE_BLACKLIST = 592;
    /**
     * Shared by the blacklist query and the whitelist query in onCreate. The two differ only in
     * their list_type selection, so both info types receive the same columns.
     */
    static final String[] BLACKLIST_PROJECTION = BlackListProvider.BlacklistContract.PROJECTION;
    /**
     * One composer per output file. Each stays null unless onPrepare saw rows for its category,
     * and onDestroy ends and writes only the composers that exist.
     */
    private BlacklistXMLComposer mBlacklistXMl;
    private XMLComposer.CountryListXMLComposer mCountryListXMLSlot0;
    private XMLComposer.CountryListXMLComposer mCountryListXMLSlot1;
    private XMLComposer.KeyWordXMLComposer mKeyWordXML;
    private XMLComposer.KeyWordXMLComposer mKeyWordXMLSlot1;
    /**
     * Unlike the list composers, this one is created unconditionally in onPrepare. That is why
     * settings_data.xml can be written even when no row of any category was read.
     */
    private XMLComposer.SettingsDataXMLComposer mSettingsDataXML;
    private XMLComposer.SpecialNameXMLComposer mSpecialNameXML;
    private XMLComposer.SpecialNameXMLComposer mSpecialNameXMLSlot1;
    private XMLComposer.AreaListXMLComposer mAreaListXML;
    private XMLComposer.AreaListXMLComposer mAreaListXMLSlot1;
    private XMLComposer.BaseStationListXMLComposer mStationListXML;
    private XMLComposer.CallRecordCustomListXMLComposer mCallRecordCustomListXML;
    private XMLComposer.WhitelistXMLComposer mWhitelistXML;
    /**
     * Set only by onCancel. onBackup checks it before each cursor step and before reading
     * settings, and onDestroy checks it before every wait and every file write.
     */
    private boolean mIsCancel;
    /**
     * Set by onPause and cleared by onContinue or onCancel. The reading loops block on
     * mProgressLock while it is true. Being volatile, a change made on the callback thread is seen
     * by the thread running onBackup.
     */
    private volatile boolean mIsPause;
    /**
     * Kept from onCreate and used only to post a progress bundle after each row that onBackup
     * reads.
     */
    private BRPluginHandler mBRPluginHandler;
    /**
     * Rows whose list_type is 1 or 3, ordered by _id. The cursor is opened in onCreate, walked in
     * onBackup and closed in onDestroy.
     */
    private Cursor mBlacklistCursor = null;
    /**
     * Blacklist rows collected by onBackup and handed to WriteCRXMLThread, which sets this and
     * every other info list to null once composed. onDestroy treats a null or empty list as
     * nothing to wait for.
     */
    private ArrayList<BlacklistInfo> mBlackInfoList = null;
    /**
     * Monitor for the reader-to-writer handoff. WriteCRXMLThread nulls the lists and clears
     * mIsWaitWritingThread while holding it and then calls notifyAll, and onDestroy waits on it.
     */
    private Object mLock = new Object();
    /**
     * Counts rows read without an exception, across all categories. It is reported with every
     * progress update and in the result bundle, and every list file write in onDestroy requires it
     * to be above zero.
     */
    private int mCompletedCount = 0;
    /**
     * Sum of every category's row count, fixed in onCreate. It is the progress total, the max
     * count in the result bundle and the input to the preview size estimate.
     */
    private int mMaxCount = 0;
    /**
     * Per-category row counts taken from the cursors in onCreate, zero for a null cursor.
     * onPrepare creates a category's composer only when its count is above zero.
     */
    private int mBlackListCount = 0;
    private int mKeywordCount = 0;
    private int mKeywordCountSlot1 = 0;
    private int mSpecialNameCount = 0;
    private int mSpecialNameCountSlot1 = 0;
    private int mAreaListCount = 0;
    private int mAreaListCountSlot1 = 0;
    private int mCountryListCountSlot0 = 0;
    private int mCountryListCountSlot1 = 0;
    private int mBaseStationListCount = 0;
    private int mCallRecordCustomListCount = 0;
    private int mWhiteListCount = 0;
    // Cleared by the writing thread once all collected entries have been composed.
    private volatile boolean mIsWaitWritingThread = true;
    /**
     * Monitor for pausing. The reading loops in onBackup wait on it while mIsPause is true, and
     * onContinue and onCancel call notifyAll on it.
     */
    private final Object mProgressLock = new Object();
    /**
     * Cursors are opened in onCreate, set before their first row, walked by onBackup and closed
     * and nulled in onDestroy. Any of them may be null when its query threw. The country cursors
     * are also null on domestic builds.
     */
    private Cursor mAreaCursor = null;
    private Cursor mAreaCursorSlot1 = null;
    private Cursor mCountryCursorSlot0 = null;
    private Cursor mCountryCursorSlot1 = null;
    private Cursor mKeywordCursor = null;
    private Cursor mKeywordCursorSlot1 = null;
    private Cursor mSpecialNameCursor = null;
    private Cursor mSpecialNameCursorSlot1 = null;
    private Cursor mPseudoBaseStationCursor = null;
    private Cursor mCallRecordCustomListCursor = null;
    private Cursor mWhiteListCursor = null;
    /**
     * Lists are created empty at the end of onCreate, filled by onBackup, composed and then set to
     * null by WriteCRXMLThread. After a cancel they keep their rows until onDestroy clears them.
     */
    private ArrayList<Infos.KeywordInfo> mKeywordInfoList = null;
    private ArrayList<Infos.KeywordInfo> mKeywordInfoListSlot1 = null;
    private ArrayList<Infos.SpecialNameInfo> mSpecialNameInfoList = null;
    private ArrayList<Infos.SpecialNameInfo> mSpecialNameInfoListSlot1 = null;
    private ArrayList<Infos.AreaListInfo> mAreaListInfoList = null;
    private ArrayList<Infos.AreaListInfo> mAreaListInfoListSlot1 = null;
    private ArrayList<Infos.CountryListInfo> mCountryListInfoListSlot0 = null;
    private ArrayList<Infos.CountryListInfo> mCountryListInfoListSlot1 = null;
    private ArrayList<Infos.PseudoBaseStationInfo> mBaseStationInfoList = null;
    private ArrayList<Infos.CallRecordCustomListInfo> mCallRecordCustomListInfoList = null;
    private ArrayList<Infos.WhiteListInfo> mWhiteListInfoList = null;
    /**
     * Settings snapshot built by getSettingsData near the end of onBackup. It stays null if the
     * backup was cancelled first or the read threw, and WriteCRXMLThread nulls it after adding it
     * to the settings composer.
     */
    private Infos.SettingsDataInfo mSettingsDataInfo = null;
    /**
     * Kept from onCreate so that onPrepare can take the backup root path from it.
     */
    private BREngineConfig mBackupConfig;
    /**
     * The backup root plus ContactBlacklist, set in onPrepare. Every file onDestroy writes goes
     * directly into this directory.
     */
    private String mTargetPath;
    /**
     * True when contacts number masking is on at onCreate. Nothing is opened in that case, and
     * onPrepare, onBackup, onPreview and onDestroy return at once; the ones returning a bundle
     * return null.
     */
    private boolean mSupportContactsNumberMask;

    /**
     * Writes the whole byte array through a stream on the descriptor the base plugin returns for
     * the given path. An IOException or NullPointerException is only logged, so a failed write
     * does not change the success result onDestroy reports. The finally block closes the stream
     * quietly once more, which matters when write or flush threw before the explicit close.
     */
    private void writeToFile(String str, byte[] bArr) {
        FileOutputStream fileOutputStream = null;
        try {
            // If the descriptor lookup yields null, the stream constructor throws the
            // NullPointerException handled below.
            fileOutputStream = new FileOutputStream(getFileDescriptor(str));
            fileOutputStream.write(bArr, 0, bArr.length);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e2) {
            Log.e(TAG, "writeToFile fail " + e2);
            Log.e(TAG, "e = " + e2);
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException e: " + e);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Opens every cursor and computes the counts. Each category's queries sit in their own try, so
     * one failing provider leaves only that category's cursors null and its count zero. A
     * category's slot-0 and slot-1 queries share one try, so if the first throws, the second is
     * never attempted.
     */
    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        super.onCreate(context, handler, config);
        Log.i(TAG, "BlacklistBackupPlugin onCreate -------------");
        // Checked before anything else is stored. When masking is on, the handler, config, cursors
        // and lists are never set, which is why the later callbacks test this flag before touching
        // them.
        this.mSupportContactsNumberMask = ContactsNumberMaskUtil.isNumberMaskOpen(context);
        if (this.mSupportContactsNumberMask) {
            Log.i("ContactsNumberMaskUtil", "BlacklistBackupPlugin onCreate return because number masks witch open cannot backup");
            return;
        }
        this.mBRPluginHandler = handler;
        this.mBackupConfig = config;
        // Blacklist rows are those with list_type 1 or 3, while list_type 2 goes to the whitelist
        // cursor further down. Both queries use the same projection and ascending _id order.
        String[] blacklistTypes = {Integer.toString(1), "3"};
        try {
            this.mBlacklistCursor = getContext().getContentResolver().query(BlackListProvider.BlacklistContract.CONTENT_URI, BLACKLIST_PROJECTION, "list_type=? OR list_type =? ", blacklistTypes, "_id ASC");
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e);
        }
        if (this.mBlacklistCursor != null) {
            // Setting the position to -1 places the cursor before its first row, so the moveToNext
            // loop in onBackup begins with row 0.
            this.mBlacklistCursor.moveToPosition(-1);
        }
        try {
            // The area query appends is_from_backup=true to its URI, and the country query does
            // the same. The keyword, special name, base station, call-record and whitelist queries
            // use their URIs unchanged.
            Uri uri = DatabaseConstants.BlackListArea.URI_AREA_LIST.buildUpon().appendQueryParameter("is_from_backup", String.valueOf(true)).build();
            // Area rows are split by slot_id 0 and 1 into two cursors, which end up in
            // area_list.xml and area_list_slot1.xml.
            this.mAreaCursor = getContext().getContentResolver().query(uri, null, "slot_id=?", new String[]{Integer.toString(0)}, null);
            this.mAreaCursorSlot1 = getContext().getContentResolver().query(uri, null, "slot_id=?", new String[]{Integer.toString(1)}, null);
        } catch (Exception e2) {
            Log.e(TAG, "Exception:" + e2);
        }
        if (this.mAreaCursor != null) {
            this.mAreaCursor.moveToPosition(-1);
        }
        if (this.mAreaCursorSlot1 != null) {
            this.mAreaCursorSlot1.moveToPosition(-1);
        }
        // Country cursors are opened only on non-domestic builds. On domestic builds they stay
        // null, their counts are zero, no country composer is created and no country file is
        // written.
        if (!FeatureOption.isDomestic) {
            try {
                Uri uri2 = DatabaseConstants.BlackListAreaForCountry.URI_AREA_LIST_FOR_COUNTRY.buildUpon().appendQueryParameter("is_from_backup", String.valueOf(true)).build();
                this.mCountryCursorSlot0 = getContext().getContentResolver().query(uri2, null, "slot_id=?", new String[]{Integer.toString(0)}, null);
                this.mCountryCursorSlot1 = getContext().getContentResolver().query(uri2, null, "slot_id=?", new String[]{Integer.toString(1)}, null);
            } catch (Exception e3) {
                Log.e(TAG, "Exception:" + e3);
            }
            if (this.mCountryCursorSlot0 != null) {
                this.mCountryCursorSlot0.moveToPosition(-1);
            }
            if (this.mCountryCursorSlot1 != null) {
                this.mCountryCursorSlot1.moveToPosition(-1);
            }
        }
        try {
            // A keyword row with slot_id -1 matches both this query and the slot-1 query. It is
            // therefore read twice, counted twice in mMaxCount and written to both keyword files.
            // For example, rows with slot ids 0, 1 and -1 give counts 2 and 2, a total of 4 for 3
            // stored rows.
            this.mKeywordCursor = getContext().getContentResolver().query(DatabaseConstants.KeyWord.URI_KW_LIST, null, "slot_id=? OR slot_id=?", new String[]{Integer.toString(0), Integer.toString(-1)}, null);
            this.mKeywordCursorSlot1 = getContext().getContentResolver().query(DatabaseConstants.KeyWord.URI_KW_LIST, null, "slot_id=? OR slot_id=?", new String[]{Integer.toString(1), Integer.toString(-1)}, null);
        } catch (Exception e4) {
            Log.e(TAG, "Exception:" + e4);
        }
        if (this.mKeywordCursor != null) {
            this.mKeywordCursor.moveToPosition(-1);
        }
        if (this.mKeywordCursorSlot1 != null) {
            this.mKeywordCursorSlot1.moveToPosition(-1);
        }
        try {
            // Special names use the same split as keywords, slot 0 or -1 and slot 1 or -1, so a
            // slot -1 name lands in both special name files.
            this.mSpecialNameCursor = getContext().getContentResolver().query(DatabaseConstants.SpecialName.URI_SN_LIST, null, "slot_id=? OR slot_id=?", new String[]{Integer.toString(0), Integer.toString(-1)}, null);
            this.mSpecialNameCursorSlot1 = getContext().getContentResolver().query(DatabaseConstants.SpecialName.URI_SN_LIST, null, "slot_id=? OR slot_id=?", new String[]{Integer.toString(1), Integer.toString(-1)}, null);
        } catch (Exception e5) {
            Log.e(TAG, "Exception:" + e5);
        }
        if (this.mSpecialNameCursor != null) {
            this.mSpecialNameCursor.moveToPosition(-1);
        }
        if (this.mSpecialNameCursorSlot1 != null) {
            this.mSpecialNameCursorSlot1.moveToPosition(-1);
        }
        try {
            // Base station rows are fetched whole, with no selection or sort order. onBackup later
            // reads them by column position rather than by name.
            this.mPseudoBaseStationCursor = getContext().getContentResolver().query(DatabaseConstants.sUriPseudoBaseStation, null, null, null, null);
        } catch (Exception e6) {
            Log.e(TAG, "Exception:" + e6);
        }
        if (this.mPseudoBaseStationCursor != null) {
            this.mPseudoBaseStationCursor.moveToPosition(-1);
        }
        try {
            // The call-record custom list is fetched unfiltered and its row count is logged before
            // positioning.
            this.mCallRecordCustomListCursor = getContext().getContentResolver().query(DatabaseConstants.CallRecordCustomList.URI_LIST, null, null, null, null);
        } catch (Exception e7) {
            Log.e(TAG, "Exception:" + e7);
        }
        if (this.mCallRecordCustomListCursor != null) {
            Log.i(TAG, "mCallRecordCustomListCursor.getCount():" + this.mCallRecordCustomListCursor.getCount());
            this.mCallRecordCustomListCursor.moveToPosition(-1);
        }
        String[] whitelistTypes = {"2"};
        try {
            this.mWhiteListCursor = getContext().getContentResolver().query(BlackListProvider.BlacklistContract.CONTENT_URI, BLACKLIST_PROJECTION, "list_type=? ", whitelistTypes, "_id ASC");
        } catch (Exception e8) {
            Log.e(TAG, "Exception:" + e8);
        }
        if (this.mWhiteListCursor != null) {
            Log.i(TAG, "mCallRecordCustomListCursor.getCount():" + this.mWhiteListCursor.getCount());
            this.mWhiteListCursor.moveToPosition(-1);
        }
        // The lists are created after all queries and unconditionally. On this path they are never
        // null when onBackup runs, even for categories whose cursor is null.
        this.mBlackInfoList = new ArrayList<>();
        this.mBlackInfoList.clear();
        this.mKeywordInfoList = new ArrayList<>();
        this.mKeywordInfoListSlot1 = new ArrayList<>();
        this.mSpecialNameInfoList = new ArrayList<>();
        this.mSpecialNameInfoListSlot1 = new ArrayList<>();
        this.mAreaListInfoList = new ArrayList<>();
        this.mAreaListInfoListSlot1 = new ArrayList<>();
        this.mCountryListInfoListSlot0 = new ArrayList<>();
        this.mCountryListInfoListSlot1 = new ArrayList<>();
        this.mBaseStationInfoList = new ArrayList<>();
        this.mCallRecordCustomListInfoList = new ArrayList<>();
        this.mWhiteListInfoList = new ArrayList<>();
        // Each parenthesised assignment stores one category count, 0 for a null cursor, and their
        // sum becomes mMaxCount. With 3 blacklist rows, 2 slot-0 keyword rows, 1 whitelist row and
        // everything else empty, the counts are 3, 2 and 1, and mMaxCount is 6.
        this.mMaxCount = this.mMaxCount + (this.mBlackListCount = this.mBlacklistCursor == null ? 0 : this.mBlacklistCursor.getCount()) + (this.mAreaListCount = this.mAreaCursor == null ? 0 : this.mAreaCursor.getCount()) + (this.mAreaListCountSlot1 = this.mAreaCursorSlot1 == null ? 0 : this.mAreaCursorSlot1.getCount()) + (this.mCountryListCountSlot0 = this.mCountryCursorSlot0 == null ? 0 : this.mCountryCursorSlot0.getCount()) + (this.mCountryListCountSlot1 = this.mCountryCursorSlot1 == null ? 0 : this.mCountryCursorSlot1.getCount()) + (this.mKeywordCount = this.mKeywordCursor == null ? 0 : this.mKeywordCursor.getCount()) + (this.mKeywordCountSlot1 = this.mKeywordCursorSlot1 == null ? 0 : this.mKeywordCursorSlot1.getCount()) + (this.mSpecialNameCount = this.mSpecialNameCursor == null ? 0 : this.mSpecialNameCursor.getCount()) + (this.mSpecialNameCountSlot1 = this.mSpecialNameCursorSlot1 == null ? 0 : this.mSpecialNameCursorSlot1.getCount()) + (this.mBaseStationListCount = this.mPseudoBaseStationCursor == null ? 0 : this.mPseudoBaseStationCursor.getCount()) + (this.mCallRecordCustomListCount = this.mCallRecordCustomListCursor == null ? 0 : this.mCallRecordCustomListCursor.getCount()) + (this.mWhiteListCount = this.mWhiteListCursor == null ? 0 : this.mWhiteListCursor.getCount());
        Log.i(TAG, "onCreate ------------- mMaxCount = " + this.mMaxCount);
    }

    /**
     * Sets the cancel flag, clears pause and wakes any reading loop waiting on mProgressLock. A
     * paused backup can then see the cancel: the inner wait loop ends because mIsPause is false,
     * and the outer cursor loop ends on mIsCancel.
     */
    @Override
    public void onCancel(Bundle bundle) {
        Log.i(TAG, "onCancel ----------");
        this.mIsCancel = true;
        this.mIsPause = false;
        synchronized (mProgressLock) {
            mProgressLock.notifyAll();
            Log.i(TAG, "onContinue mProgressLock.notifyAll()");
        }
    }

    /**
     * Finishes the backup category by category in a fixed order. For each one it waits for the
     * writer if needed, then (unless cancelled) ends the composer and writes its file, then closes
     * the cursor and clears the list. The returned bundle carries cancel or success, mMaxCount and
     * mCompletedCount.
     */
    @Override
    public Bundle onDestroy(Bundle bundle) {
        Log.i(TAG, "onDestroy() begin ------------------");
        if (this.mSupportContactsNumberMask) {
            return null;
        }
        // Waits for WriteCRXMLThread, which fills every composer, then nulls all the info lists,
        // clears mIsWaitWritingThread and notifies under this same lock. Every wait below loops on
        // that flag, so a thread that finished before the wait is not waited for. The thread is
        // started from onBackup unless the backup was cancelled.
        synchronized (this.mLock) {
            // The writer nulls mBlackInfoList when it is done, so a null list here means writing
            // has already finished. An empty list means there are no blacklist entries whose
            // composing needs waiting for.
            if (this.mBlackInfoList != null && this.mBlackInfoList.size() > 0) {
                if (!this.mIsCancel) {
                    try {
                        CommonUtils.logDebug(TAG, "onDestroy() wait writing thread:");
                        while (this.mIsWaitWritingThread) {
                            this.mLock.wait();
                        }
                        CommonUtils.logDebug(TAG, "onDestroy() continue:");
                    } catch (InterruptedException e) {
                        Log.e(TAG, "e = " + e);
                    }
                }
            }
        }
        // endCompose runs only after the wait, so the composer is closed after every entry has
        // been added. A file is written only if at least one row of any category was read. With
        // mCompletedCount 0, every list file is skipped even when its composer exists.
        if (!this.mIsCancel && this.mBlacklistXMl != null) {
            this.mBlacklistXMl.endCompose();
            String xmlInfo = this.mBlacklistXMl.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo != null) {
                writeToFile((this.mTargetPath + File.separator) + "blacklist_backup.xml", xmlInfo.getBytes(Charset.forName("UTF-8")));
            }
        }
        // Cursors are closed and nulled whether or not the backup was cancelled, so no cursor
        // outlives onDestroy on any path.
        if (this.mBlacklistCursor != null) {
            this.mBlacklistCursor.close();
            this.mBlacklistCursor = null;
        }
        // After a finished writer this list is null. The clear only has an effect when the rows
        // are still held, as after a cancel where the writer never started.
        if (this.mBlackInfoList != null && this.mBlackInfoList.size() > 0) {
            this.mBlackInfoList.clear();
        }
        // This is the same wait, repeated for the keyword list. Because the writer clears one
        // shared flag only after composing every category, once any wait here has returned, every
        // later loop exits without blocking.
        if (this.mKeywordInfoList != null && this.mKeywordInfoList.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e2) {
                    Log.e(TAG, "e = " + e2);
                }
            }
        }
        // The slot-0 keyword file is encoded as UTF-8 and written only after the composer is
        // ended, under the same cancel and count conditions as the blacklist file.
        if (!this.mIsCancel && this.mKeyWordXML != null) {
            this.mKeyWordXML.endCompose();
            String xmlInfo2 = this.mKeyWordXML.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo2 != null) {
                writeToFile((this.mTargetPath + File.separator) + "keyword.xml", xmlInfo2.getBytes(Charset.forName("UTF-8")));
            }
        }
        if (this.mKeywordCursor != null) {
            this.mKeywordCursor.close();
            this.mKeywordCursor = null;
        }
        if (this.mKeywordInfoList != null && this.mKeywordInfoList.size() > 0) {
            this.mKeywordInfoList.clear();
        }
        // Slot-1 keywords have their own wait condition. A run where only this list holds entries
        // still blocks here until the writer finishes.
        if (this.mKeywordInfoListSlot1 != null && this.mKeywordInfoListSlot1.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() mKeywordInfoListSlot1 wait writing thread :");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e3) {
                    Log.e(TAG, "e = " + e3);
                }
            }
        }
        // keyword_slot1.xml is produced from the second keyword composer, which exists only when
        // the slot-1 query (slot 1 or -1) returned rows.
        if (!this.mIsCancel && this.mKeyWordXMLSlot1 != null) {
            this.mKeyWordXMLSlot1.endCompose();
            String xmlInfo3 = this.mKeyWordXMLSlot1.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo3 != null) {
                writeToFile(this.mTargetPath + File.separator + "keyword_slot1.xml", xmlInfo3.getBytes());
            }
        }
        if (this.mKeywordCursorSlot1 != null) {
            this.mKeywordCursorSlot1.close();
            this.mKeywordCursorSlot1 = null;
        }
        if (this.mKeywordInfoListSlot1 != null && this.mKeywordInfoListSlot1.size() > 0) {
            this.mKeywordInfoListSlot1.clear();
        }
        // The special name wait tests isEmpty rather than size, with the same meaning: only a
        // non-null list with entries leads to a wait.
        if (this.mSpecialNameInfoList != null && !this.mSpecialNameInfoList.isEmpty() && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    while (this.mIsWaitWritingThread) {
                        CommonUtils.logDebug(TAG, "onEnd() wait writing thread:");
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e4) {
                    CommonUtils.logInfo(TAG, "InterruptedException e = " + e4);
                }
            }
        }
        // special_name.xml holds names from slot 0 and slot -1, encoded as UTF-8.
        if (!this.mIsCancel && this.mSpecialNameXML != null) {
            this.mSpecialNameXML.endCompose();
            String xmlInfo4 = this.mSpecialNameXML.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo4 != null) {
                writeToFile((this.mTargetPath + File.separator) + "special_name.xml", xmlInfo4.getBytes(Charset.forName("UTF-8")));
            }
        }
        if (this.mSpecialNameCursor != null) {
            this.mSpecialNameCursor.close();
            this.mSpecialNameCursor = null;
        }
        if (this.mSpecialNameInfoList != null && this.mSpecialNameInfoList.size() > 0) {
            this.mSpecialNameInfoList.clear();
        }
        // The slot-1 special name list gets the same wait-then-write treatment. A slot -1 name was
        // already written to special_name.xml and appears again in this file.
        if (this.mSpecialNameInfoListSlot1 != null && this.mSpecialNameInfoListSlot1.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    while (this.mIsWaitWritingThread) {
                        CommonUtils.logDebug(TAG, "onEnd() mSpecialNameInfoListSlot1 wait writing thread :");
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e5) {
                    CommonUtils.logInfo(TAG, "InterruptedException e = " + e5);
                }
            }
        }
        if (!this.mIsCancel && this.mSpecialNameXMLSlot1 != null) {
            this.mSpecialNameXMLSlot1.endCompose();
            String xmlInfo5 = this.mSpecialNameXMLSlot1.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo5 != null) {
                writeToFile(this.mTargetPath + File.separator + "special_name_slot1.xml", xmlInfo5.getBytes());
            }
        }
        if (this.mSpecialNameCursorSlot1 != null) {
            this.mSpecialNameCursorSlot1.close();
            this.mSpecialNameCursorSlot1 = null;
        }
        if (this.mSpecialNameInfoListSlot1 != null && this.mSpecialNameInfoListSlot1.size() > 0) {
            this.mSpecialNameInfoListSlot1.clear();
        }
        // Area lists follow the same pattern. Their composers exist only when the area queries
        // returned rows in onCreate.
        if (this.mAreaListInfoList != null && this.mAreaListInfoList.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e6) {
                    Log.e(TAG, "e = " + e6);
                }
            }
        }
        if (!this.mIsCancel && this.mAreaListXML != null) {
            this.mAreaListXML.endCompose();
            String xmlInfo6 = this.mAreaListXML.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo6 != null) {
                writeToFile((this.mTargetPath + File.separator) + "area_list.xml", xmlInfo6.getBytes());
            }
        }
        if (this.mAreaCursor != null) {
            this.mAreaCursor.close();
            this.mAreaCursor = null;
        }
        if (this.mAreaListInfoList != null && this.mAreaListInfoList.size() > 0) {
            this.mAreaListInfoList.clear();
        }
        // Waiting keyed on the slot-1 area list. When the flag is already clear, this returns at
        // once.
        if (this.mAreaListInfoListSlot1 != null && this.mAreaListInfoListSlot1.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() mAreaListInfoListSlot1 wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e7) {
                    Log.e(TAG, "e = " + e7);
                }
            }
        }
        if (!this.mIsCancel && this.mAreaListXMLSlot1 != null) {
            this.mAreaListXMLSlot1.endCompose();
            String xmlInfo7 = this.mAreaListXMLSlot1.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo7 != null) {
                writeToFile(this.mTargetPath + File.separator + "area_list_slot1.xml", xmlInfo7.getBytes());
            }
        }
        if (this.mAreaCursorSlot1 != null) {
            this.mAreaCursorSlot1.close();
            this.mAreaCursorSlot1 = null;
        }
        if (this.mAreaListInfoListSlot1 != null && this.mAreaListInfoListSlot1.size() > 0) {
            this.mAreaListInfoListSlot1.clear();
        }
        // Country lists are non-null but empty on domestic builds, so no wait happens there and no
        // composer exists to write.
        if (this.mCountryListInfoListSlot0 != null && this.mCountryListInfoListSlot0.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e8) {
                    Log.e(TAG, "e = " + e8);
                }
            }
        }
        // country_list_slot0.xml is written only when the slot-0 country query returned rows and
        // at least one row of any category was read.
        if (!this.mIsCancel && this.mCountryListXMLSlot0 != null) {
            this.mCountryListXMLSlot0.endCompose();
            String xmlInfo8 = this.mCountryListXMLSlot0.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo8 != null) {
                writeToFile((this.mTargetPath + File.separator) + "country_list_slot0.xml", xmlInfo8.getBytes());
            }
        }
        if (this.mCountryCursorSlot0 != null) {
            this.mCountryCursorSlot0.close();
            this.mCountryCursorSlot0 = null;
        }
        if (this.mCountryListInfoListSlot0 != null && this.mCountryListInfoListSlot0.size() > 0) {
            this.mCountryListInfoListSlot0.clear();
        }
        // Slot-1 country entries need the same wait before their composer is ended.
        if (this.mCountryListInfoListSlot1 != null && this.mCountryListInfoListSlot1.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() mAreaListInfoListSlot1 wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e9) {
                    Log.e(TAG, "e = " + e9);
                }
            }
        }
        if (!this.mIsCancel && this.mCountryListXMLSlot1 != null) {
            this.mCountryListXMLSlot1.endCompose();
            String xmlInfo9 = this.mCountryListXMLSlot1.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo9 != null) {
                writeToFile((this.mTargetPath + File.separator) + "country_list_slot1.xml", xmlInfo9.getBytes());
            }
        }
        if (this.mCountryCursorSlot1 != null) {
            this.mCountryCursorSlot1.close();
            this.mCountryCursorSlot1 = null;
        }
        if (this.mCountryListInfoListSlot1 != null && this.mCountryListInfoListSlot1.size() > 0) {
            this.mCountryListInfoListSlot1.clear();
        }
        // The base station list has no slot split and produces a single file.
        if (this.mBaseStationInfoList != null && this.mBaseStationInfoList.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e10) {
                    Log.e(TAG, "e = " + e10);
                }
            }
        }
        if (!this.mIsCancel && this.mStationListXML != null) {
            this.mStationListXML.endCompose();
            String xmlInfo10 = this.mStationListXML.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo10 != null) {
                writeToFile((this.mTargetPath + File.separator) + "pseudo_base_station_list.xml", xmlInfo10.getBytes());
            }
        }
        if (this.mPseudoBaseStationCursor != null) {
            this.mPseudoBaseStationCursor.close();
            this.mPseudoBaseStationCursor = null;
        }
        if (this.mBaseStationInfoList != null && this.mBaseStationInfoList.size() > 0) {
            this.mBaseStationInfoList.clear();
        }
        // The call-record custom list wait follows the same rule: it happens only when entries
        // remain and the backup was not cancelled.
        if (this.mCallRecordCustomListInfoList != null && this.mCallRecordCustomListInfoList.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e11) {
                    Log.e(TAG, "e = " + e11);
                }
            }
        }
        if (!this.mIsCancel && this.mCallRecordCustomListXML != null) {
            this.mCallRecordCustomListXML.endCompose();
            String xmlInfo11 = this.mCallRecordCustomListXML.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo11 != null) {
                writeToFile((this.mTargetPath + File.separator) + "call_record_custom_list.xml", xmlInfo11.getBytes());
            }
        }
        if (this.mCallRecordCustomListCursor != null) {
            this.mCallRecordCustomListCursor.close();
            this.mCallRecordCustomListCursor = null;
        }
        if (this.mCallRecordCustomListInfoList != null && this.mCallRecordCustomListInfoList.size() > 0) {
            this.mCallRecordCustomListInfoList.clear();
        }
        // The whitelist is the last list category handled before settings.
        if (this.mWhiteListInfoList != null && this.mWhiteListInfoList.size() > 0 && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onDestroy() wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onDestroy() continue:");
                } catch (InterruptedException e12) {
                    Log.e(TAG, "e = " + e12);
                }
            }
        }
        // whitelist_backup.xml is encoded as UTF-8, like the blacklist file, and built from rows
        // with list_type 2.
        if (!this.mIsCancel && this.mWhitelistXML != null) {
            this.mWhitelistXML.endCompose();
            String xmlInfo12 = this.mWhitelistXML.getXmlInfo();
            if (this.mCompletedCount > 0 && xmlInfo12 != null) {
                writeToFile((this.mTargetPath + File.separator) + "whitelist_backup.xml", xmlInfo12.getBytes(Charset.forName("UTF-8")));
            }
        }
        if (this.mWhiteListCursor != null) {
            this.mWhiteListCursor.close();
            this.mWhiteListCursor = null;
        }
        if (this.mWhiteListInfoList != null && this.mWhiteListInfoList.size() > 0) {
            this.mWhiteListInfoList.clear();
        }
        Log.d(TAG, "onDestroy: mSettingsDataInfo = " + this.mSettingsDataInfo + " mBlackInfoList = " + this.mBlackInfoList);
        // Settings get their own wait, keyed on mSettingsDataInfo, which the writer also nulls.
        // This covers a run where every list was empty but the settings were read, so the writer
        // still has to finish before the settings composer is ended.
        if (this.mSettingsDataInfo != null && !this.mIsCancel) {
            synchronized (this.mLock) {
                try {
                    CommonUtils.logDebug(TAG, "onEnd() wait writing thread:");
                    while (this.mIsWaitWritingThread) {
                        this.mLock.wait();
                    }
                    CommonUtils.logDebug(TAG, "onEnd() continue:");
                } catch (InterruptedException e13) {
                    Log.e(TAG, "e = " + e13);
                }
            }
        }
        // Unlike the list files, settings_data.xml does not require mCompletedCount above zero. It
        // is written whenever the backup was not cancelled and the composer returned XML.
        if (!this.mIsCancel && this.mSettingsDataXML != null) {
            this.mSettingsDataXML.endCompose();
            String xmlInfo13 = this.mSettingsDataXML.getXmlInfo();
            if (xmlInfo13 != null) {
                writeToFile((this.mTargetPath + File.separator) + "settings_data.xml", xmlInfo13.getBytes());
            }
        }
        // Cleared here as well, which matters on the cancel path, where the writer never ran and
        // never nulled it.
        this.mSettingsDataInfo = null;
        Bundle bundle2 = new Bundle();
        // The result is reported as cancel when onCancel ran at any point, otherwise as success,
        // together with the totals counted during onCreate and onBackup.
        ProgressHelper.putBRResult(bundle2, this.mIsCancel ? ProgressHelper.BR_RESULT_CANCEL : ProgressHelper.BR_RESULT_SUCCESS);
        ProgressHelper.putMaxCount(bundle2, this.mMaxCount);
        ProgressHelper.putCompletedCount(bundle2, this.mCompletedCount);
        Log.i(TAG, "onDestroy end result = " + bundle2);
        return bundle2;
    }

    /**
     * Clears the pause flag and wakes the reading loops blocked on mProgressLock. Each loop
     * rechecks mIsPause after waking, so a spurious wake-up does not resume early.
     */
    @Override
    public void onContinue(Bundle bundle) {
        this.mIsPause = false;
        synchronized (mProgressLock) {
            mProgressLock.notifyAll();
            Log.i(TAG, "onContinue mProgressLock.notifyAll()");
        }
    }

    /**
     * Only sets the flag. The reading loop notices it before its next row, so the row in progress
     * is finished and reported first. Neither onDestroy nor the writer thread checks this flag.
     */
    @Override
    public void onPause(Bundle bundle) {
        this.mIsPause = true;
        Log.i(TAG, "onPause ----------");
    }

    /**
     * Must run after onCreate and before onBackup. It reads the counts onCreate set and creates
     * the composers that WriteCRXMLThread later fills. The returned bundle reports mMaxCount so
     * the host knows the progress total up front.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        Log.i(TAG, "onPrepare: mSupportContactsNumberMask = " + this.mSupportContactsNumberMask);
        if (this.mSupportContactsNumberMask) {
            return null;
        }
        // Output directory for every file written by onDestroy: the engine's backup root followed
        // by ContactBlacklist.
        this.mTargetPath = this.mBackupConfig.getBackupRootPath() + File.separator + "ContactBlacklist";
        // A composer exists only for a category whose count is above zero. The writer touches a
        // composer only when its list has entries, which requires rows and so a composer created
        // here.
        if (this.mBlackListCount > 0) {
            this.mBlacklistXMl = new BlacklistXMLComposer();
            this.mBlacklistXMl.startCompose();
        }
        if (this.mKeywordCount > 0) {
            this.mKeyWordXML = new XMLComposer.KeyWordXMLComposer();
            this.mKeyWordXML.startCompose();
        }
        if (this.mKeywordCountSlot1 > 0) {
            this.mKeyWordXMLSlot1 = new XMLComposer.KeyWordXMLComposer();
            this.mKeyWordXMLSlot1.startCompose();
        }
        if (this.mSpecialNameCount > 0) {
            this.mSpecialNameXML = new XMLComposer.SpecialNameXMLComposer();
            this.mSpecialNameXML.startCompose();
        }
        if (this.mSpecialNameCountSlot1 > 0) {
            this.mSpecialNameXMLSlot1 = new XMLComposer.SpecialNameXMLComposer();
            this.mSpecialNameXMLSlot1.startCompose();
        }
        if (this.mAreaListCount > 0) {
            this.mAreaListXML = new XMLComposer.AreaListXMLComposer();
            this.mAreaListXML.startCompose();
        }
        if (this.mAreaListCountSlot1 > 0) {
            this.mAreaListXMLSlot1 = new XMLComposer.AreaListXMLComposer();
            this.mAreaListXMLSlot1.startCompose();
        }
        if (this.mCountryListCountSlot0 > 0) {
            this.mCountryListXMLSlot0 = new XMLComposer.CountryListXMLComposer();
            this.mCountryListXMLSlot0.startCompose();
        }
        if (this.mCountryListCountSlot1 > 0) {
            this.mCountryListXMLSlot1 = new XMLComposer.CountryListXMLComposer();
            this.mCountryListXMLSlot1.startCompose();
        }
        if (this.mBaseStationListCount > 0) {
            this.mStationListXML = new XMLComposer.BaseStationListXMLComposer();
            this.mStationListXML.startCompose();
        }
        if (this.mCallRecordCustomListCount > 0) {
            this.mCallRecordCustomListXML = new XMLComposer.CallRecordCustomListXMLComposer();
            this.mCallRecordCustomListXML.startCompose();
        }
        if (this.mWhiteListCount > 0) {
            this.mWhitelistXML = new XMLComposer.WhitelistXMLComposer();
            this.mWhitelistXML.startCompose();
        }
        // Created on every non-masked run regardless of counts, so the writer can always add the
        // settings entry.
        this.mSettingsDataXML = new XMLComposer.SettingsDataXMLComposer();
        this.mSettingsDataXML.startCompose();
        Bundle bundle2 = new Bundle();
        ProgressHelper.putMaxCount(bundle2, this.mMaxCount);
        Log.i(TAG, "onPrepare end result =" + bundle2);
        return bundle2;
    }

    /**
     * Reads every category's rows into its info list in a fixed order, posting progress after each
     * row. It then takes a settings snapshot and hands everything to WriteCRXMLThread. No file is
     * written here; files appear only in onDestroy.
     */
    @Override
    public void onBackup(Bundle bundle) {
        Log.i(TAG, "onBackup begin ----------");
        if (this.mSupportContactsNumberMask) {
            return;
        }
        Log.i(TAG, "onBackup");
        if (this.mBlacklistCursor != null) {
            // mIsCancel is checked before each step, so a cancel stops this loop after the current
            // row. Every later loop then ends at once, and the writer is not started.
            while (!this.mIsCancel && this.mBlacklistCursor.moveToNext()) {
                synchronized (this.mProgressLock) {
                    // Blocks while paused. An InterruptedException is ignored and the condition
                    // rechecked, so only onContinue or onCancel clearing mIsPause ends the wait.
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused) {
                        }
                    }
                }
                // Any exception while reading a column drops this row only. It is not added and
                // mCompletedCount does not grow, but progress is still posted below.
                try {
                    BlacklistInfo blacklistInfo = new BlacklistInfo();
                    long id = this.mBlacklistCursor.getLong(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_ID));
                    String number = this.mBlacklistCursor.getString(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_NUMBER));
                    String name = this.mBlacklistCursor.getString(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_NAME));
                    int blockType = this.mBlacklistCursor.getInt(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_BLOCK_TYPE));
                    long photoId = this.mBlacklistCursor.getLong(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_PHOTOID));
                    long contactId = this.mBlacklistCursor.getLong(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_CONTACTID));
                    int listType = this.mBlacklistCursor.getInt(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_LISTTYPE));
                    String note = this.mBlacklistCursor.getString(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_NOTE));
                    int functionType = this.mBlacklistCursor.getInt(this.mBlacklistCursor.getColumnIndexOrThrow(BLACKLIST_FUNCTION_TYPE));
                    blacklistInfo.setId(id);
                    blacklistInfo.setNumber(number);
                    blacklistInfo.setName(name);
                    blacklistInfo.setBlockType(blockType);
                    blacklistInfo.setPhotoId(photoId);
                    blacklistInfo.setContactId(contactId);
                    blacklistInfo.setListType(listType);
                    blacklistInfo.setNote(note);
                    blacklistInfo.setFunctionType(functionType);
                    // Each successfully read row is appended in cursor order, which is ascending
                    // _id for this query, and counted.
                    this.mBlackInfoList.add(blacklistInfo);
                    this.mCompletedCount++;
                } catch (Exception e) {
                    Log.e(TAG, "e = " + e);
                    Log.e(TAG, "implementComposeOneEntity error" + e.toString());
                }
                // A fresh bundle per row reports the running count against mMaxCount, including
                // rows that failed. With 6 rows and one failure, the last update reads 5 of 6.
                Bundle bundle2 = new Bundle();
                ProgressHelper.putMaxCount(bundle2, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle2, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle2);
            }
        }
        if (this.mKeywordCursor != null) {
            while (!this.mIsCancel && this.mKeywordCursor.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused2) {
                        }
                    }
                }
                try {
                    Infos.KeywordInfo keywordInfo = new Infos.KeywordInfo();
                    // Keyword rows store the text and the row's own slot_id, so a slot -1 keyword
                    // keeps -1 in both slot files.
                    String keyword = this.mKeywordCursor.getString(this.mKeywordCursor.getColumnIndexOrThrow("keyword"));
                    int slotId = this.mKeywordCursor.getInt(this.mKeywordCursor.getColumnIndexOrThrow("slot_id"));
                    keywordInfo.setKeyword(keyword);
                    keywordInfo.setSlotId(slotId);
                    // The type column is looked up for every row but stored only when reconstruct
                    // support is on. Otherwise the KeywordInfo keeps its default type.
                    int type = this.mKeywordCursor.getInt(this.mKeywordCursor.getColumnIndexOrThrow("type"));
                    if (LazyLoadFeatureOption.getAllSupportReconstruct()) {
                        keywordInfo.setType(type);
                    }
                    this.mKeywordInfoList.add(keywordInfo);
                    this.mCompletedCount++;
                } catch (Exception e2) {
                    Log.e(TAG, "e = " + e2);
                    Log.e(TAG, "implementComposeOneEntity error" + e2.toString());
                }
                Bundle bundle3 = new Bundle();
                ProgressHelper.putMaxCount(bundle3, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle3, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle3);
            }
        }
        if (this.mKeywordCursorSlot1 != null) {
            while (!this.mIsCancel && this.mKeywordCursorSlot1.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused3) {
                        }
                    }
                }
                try {
                    Infos.KeywordInfo keywordInfo2 = new Infos.KeywordInfo();
                    String keyword = this.mKeywordCursorSlot1.getString(this.mKeywordCursorSlot1.getColumnIndexOrThrow("keyword"));
                    int slotId = this.mKeywordCursorSlot1.getInt(this.mKeywordCursorSlot1.getColumnIndexOrThrow("slot_id"));
                    keywordInfo2.setKeyword(keyword);
                    keywordInfo2.setSlotId(slotId);
                    int type = this.mKeywordCursorSlot1.getInt(this.mKeywordCursorSlot1.getColumnIndexOrThrow("type"));
                    if (LazyLoadFeatureOption.getAllSupportReconstruct()) {
                        keywordInfo2.setType(type);
                    }
                    this.mKeywordInfoListSlot1.add(keywordInfo2);
                    this.mCompletedCount++;
                } catch (Exception e3) {
                    Log.e(TAG, "e = " + e3);
                    Log.e(TAG, "implementComposeOneEntity error" + e3.toString());
                }
                Bundle bundle4 = new Bundle();
                ProgressHelper.putMaxCount(bundle4, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle4, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle4);
            }
        }
        if (this.mSpecialNameCursor != null) {
            while (!this.mIsCancel && this.mSpecialNameCursor.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException e4) {
                            CommonUtils.logInfo(TAG, "InterruptedException e = " + e4);
                        }
                    }
                }
                try {
                    Infos.SpecialNameInfo specialNameInfo = new Infos.SpecialNameInfo();
                    // Special names are read from the SpecialName column along with their slot_id.
                    String specialName = this.mSpecialNameCursor.getString(this.mSpecialNameCursor.getColumnIndexOrThrow("SpecialName"));
                    int slotId = this.mSpecialNameCursor.getInt(this.mSpecialNameCursor.getColumnIndexOrThrow("slot_id"));
                    specialNameInfo.setSpecialName(specialName);
                    specialNameInfo.setSlotId(slotId);
                    this.mSpecialNameInfoList.add(specialNameInfo);
                    this.mCompletedCount++;
                } catch (Exception e5) {
                    Log.e(TAG, "e = " + e5);
                    Log.e(TAG, "implementComposeOneEntity error" + e5.toString());
                }
                Bundle bundle5 = new Bundle();
                ProgressHelper.putMaxCount(bundle5, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle5, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle5);
            }
        }
        if (this.mSpecialNameCursorSlot1 != null) {
            while (!this.mIsCancel && this.mSpecialNameCursorSlot1.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused4) {
                        }
                    }
                }
                try {
                    Infos.SpecialNameInfo specialNameInfo2 = new Infos.SpecialNameInfo();
                    String specialName = this.mSpecialNameCursorSlot1.getString(this.mSpecialNameCursorSlot1.getColumnIndexOrThrow("SpecialName"));
                    int slotId = this.mSpecialNameCursorSlot1.getInt(this.mSpecialNameCursorSlot1.getColumnIndexOrThrow("slot_id"));
                    specialNameInfo2.setSpecialName(specialName);
                    specialNameInfo2.setSlotId(slotId);
                    this.mSpecialNameInfoListSlot1.add(specialNameInfo2);
                    this.mCompletedCount++;
                } catch (Exception e6) {
                    Log.e(TAG, "e = " + e6);
                    Log.e(TAG, "implementComposeOneEntity error" + e6.toString());
                }
                Bundle bundle6 = new Bundle();
                ProgressHelper.putMaxCount(bundle6, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle6, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle6);
            }
        }
        if (this.mAreaCursor != null) {
            while (!this.mIsCancel && this.mAreaCursor.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused5) {
                        }
                    }
                }
                try {
                    Infos.AreaListInfo areaListInfo = new Infos.AreaListInfo();
                    // Area rows store the area_id string and the slot they were queried for.
                    String areaId = this.mAreaCursor.getString(this.mAreaCursor.getColumnIndexOrThrow("area_id"));
                    int slotId = this.mAreaCursor.getInt(this.mAreaCursor.getColumnIndexOrThrow("slot_id"));
                    areaListInfo.setAreaId(areaId);
                    areaListInfo.setSlotId(slotId);
                    this.mAreaListInfoList.add(areaListInfo);
                    this.mCompletedCount++;
                } catch (Exception e7) {
                    Log.e(TAG, "e = " + e7);
                    Log.e(TAG, "implementComposeOneEntity error" + e7.toString());
                }
                Bundle bundle7 = new Bundle();
                ProgressHelper.putMaxCount(bundle7, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle7, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle7);
            }
        }
        if (this.mAreaCursorSlot1 != null) {
            while (!this.mIsCancel && this.mAreaCursorSlot1.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused6) {
                        }
                    }
                }
                try {
                    Infos.AreaListInfo areaListInfo2 = new Infos.AreaListInfo();
                    String areaId = this.mAreaCursorSlot1.getString(this.mAreaCursorSlot1.getColumnIndexOrThrow("area_id"));
                    int slotId = this.mAreaCursorSlot1.getInt(this.mAreaCursorSlot1.getColumnIndexOrThrow("slot_id"));
                    areaListInfo2.setAreaId(areaId);
                    areaListInfo2.setSlotId(slotId);
                    this.mAreaListInfoListSlot1.add(areaListInfo2);
                    this.mCompletedCount++;
                } catch (Exception e8) {
                    Log.e(TAG, "e = " + e8);
                    Log.e(TAG, "implementComposeOneEntity error" + e8.toString());
                }
                Bundle bundle8 = new Bundle();
                ProgressHelper.putMaxCount(bundle8, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle8, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle8);
            }
        }
        if (this.mCountryCursorSlot0 != null) {
            while (!this.mIsCancel && this.mCountryCursorSlot0.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused7) {
                        }
                    }
                }
                try {
                    Infos.CountryListInfo countryListInfo = new Infos.CountryListInfo();
                    // Country rows store the country_code string and slot_id.
                    String countryCode = this.mCountryCursorSlot0.getString(this.mCountryCursorSlot0.getColumnIndexOrThrow("country_code"));
                    int slotId = this.mCountryCursorSlot0.getInt(this.mCountryCursorSlot0.getColumnIndexOrThrow("slot_id"));
                    countryListInfo.setCountryCode(countryCode);
                    countryListInfo.setSlotId(slotId);
                    this.mCountryListInfoListSlot0.add(countryListInfo);
                    this.mCompletedCount++;
                } catch (Exception e9) {
                    Log.e(TAG, "e = " + e9);
                    Log.e(TAG, "implementComposeOneEntity error" + e9.toString());
                }
                Bundle bundle9 = new Bundle();
                ProgressHelper.putMaxCount(bundle9, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle9, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle9);
            }
        }
        if (this.mCountryCursorSlot1 != null) {
            while (!this.mIsCancel && this.mCountryCursorSlot1.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused8) {
                        }
                    }
                }
                try {
                    Infos.CountryListInfo countryListInfo2 = new Infos.CountryListInfo();
                    String countryCode = this.mCountryCursorSlot1.getString(this.mCountryCursorSlot1.getColumnIndexOrThrow("country_code"));
                    int slotId = this.mCountryCursorSlot1.getInt(this.mCountryCursorSlot1.getColumnIndexOrThrow("slot_id"));
                    countryListInfo2.setCountryCode(countryCode);
                    countryListInfo2.setSlotId(slotId);
                    this.mCountryListInfoListSlot1.add(countryListInfo2);
                    this.mCompletedCount++;
                } catch (Exception e10) {
                    Log.e(TAG, "e = " + e10);
                    Log.e(TAG, "implementComposeOneEntity error" + e10.toString());
                }
                Bundle bundle10 = new Bundle();
                ProgressHelper.putMaxCount(bundle10, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle10, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle10);
            }
        }
        if (this.mPseudoBaseStationCursor != null) {
            while (!this.mIsCancel && this.mPseudoBaseStationCursor.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused9) {
                        }
                    }
                }
                try {
                    Infos.PseudoBaseStationInfo pseudoBaseStationInfo = new Infos.PseudoBaseStationInfo();
                    // Columns are read by position 1 to 8, and column 0 is not read. The fields
                    // therefore depend on the provider's column order for this table, and
                    // reordering those columns would mix up the values without any exception.
                    int cellID = this.mPseudoBaseStationCursor.getInt(1);
                    String stationName = this.mPseudoBaseStationCursor.getString(2);
                    String address = this.mPseudoBaseStationCursor.getString(3);
                    long date = this.mPseudoBaseStationCursor.getLong(4);
                    int readCount = this.mPseudoBaseStationCursor.getInt(5);
                    int count = this.mPseudoBaseStationCursor.getInt(6);
                    double latitude = this.mPseudoBaseStationCursor.getDouble(7);
                    double longitude = this.mPseudoBaseStationCursor.getDouble(8);
                    pseudoBaseStationInfo.setCellID(cellID);
                    pseudoBaseStationInfo.setStationName(stationName);
                    pseudoBaseStationInfo.setAddress(address);
                    pseudoBaseStationInfo.setDate(date);
                    pseudoBaseStationInfo.setReadCount(readCount);
                    pseudoBaseStationInfo.setCount(count);
                    pseudoBaseStationInfo.setLatitude(latitude);
                    pseudoBaseStationInfo.setLongitude(longitude);
                    this.mBaseStationInfoList.add(pseudoBaseStationInfo);
                    this.mCompletedCount++;
                } catch (Exception e11) {
                    Log.e(TAG, "e = " + e11);
                    Log.e(TAG, "implementComposeOneEntity error" + e11.toString());
                }
                Bundle bundle11 = new Bundle();
                ProgressHelper.putMaxCount(bundle11, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle11, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle11);
            }
        }
        if (this.mCallRecordCustomListCursor != null) {
            while (!this.mIsCancel && this.mCallRecordCustomListCursor.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused10) {
                        }
                    }
                }
                try {
                    // Call-record custom list rows keep only _id, number, name, photo_id and
                    // contactID. They have no block type, list type, note or function type.
                    Infos.CallRecordCustomListInfo callRecordCustomListInfo = new Infos.CallRecordCustomListInfo();
                    long id = this.mCallRecordCustomListCursor.getLong(this.mCallRecordCustomListCursor.getColumnIndexOrThrow(BLACKLIST_ID));
                    String number = this.mCallRecordCustomListCursor.getString(this.mCallRecordCustomListCursor.getColumnIndexOrThrow(BLACKLIST_NUMBER));
                    String name = this.mCallRecordCustomListCursor.getString(this.mCallRecordCustomListCursor.getColumnIndexOrThrow(BLACKLIST_NAME));
                    long photoId = this.mCallRecordCustomListCursor.getLong(this.mCallRecordCustomListCursor.getColumnIndexOrThrow(BLACKLIST_PHOTOID));
                    long contactId = this.mCallRecordCustomListCursor.getLong(this.mCallRecordCustomListCursor.getColumnIndexOrThrow(BLACKLIST_CONTACTID));
                    callRecordCustomListInfo.setId(id);
                    callRecordCustomListInfo.setNumber(number);
                    callRecordCustomListInfo.setName(name);
                    callRecordCustomListInfo.setPhotoId(photoId);
                    callRecordCustomListInfo.setContactId(contactId);
                    this.mCallRecordCustomListInfoList.add(callRecordCustomListInfo);
                    this.mCompletedCount++;
                } catch (Exception e12) {
                    Log.e(TAG, "implementComposeOneEntity error" + e12.toString());
                }
                Bundle bundle12 = new Bundle();
                ProgressHelper.putMaxCount(bundle12, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle12, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle12);
            }
        }
        if (this.mWhiteListCursor != null) {
            while (!this.mIsCancel && this.mWhiteListCursor.moveToNext()) {
                synchronized (this.mProgressLock) {
                    while (this.mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            this.mProgressLock.wait();
                        } catch (InterruptedException unused11) {
                        }
                    }
                }
                try {
                    // Whitelist rows carry the same nine fields as blacklist rows, read by the
                    // same column names.
                    Infos.WhiteListInfo whiteListInfo = new Infos.WhiteListInfo();
                    long id = this.mWhiteListCursor.getLong(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_ID));
                    String number = this.mWhiteListCursor.getString(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_NUMBER));
                    String name = this.mWhiteListCursor.getString(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_NAME));
                    int blockType = this.mWhiteListCursor.getInt(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_BLOCK_TYPE));
                    long photoId = this.mWhiteListCursor.getLong(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_PHOTOID));
                    long contactId = this.mWhiteListCursor.getLong(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_CONTACTID));
                    int listType = this.mWhiteListCursor.getInt(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_LISTTYPE));
                    String note = this.mWhiteListCursor.getString(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_NOTE));
                    int functionType = this.mWhiteListCursor.getInt(this.mWhiteListCursor.getColumnIndexOrThrow(BLACKLIST_FUNCTION_TYPE));
                    whiteListInfo.setId(id);
                    whiteListInfo.setNumber(number);
                    whiteListInfo.setName(name);
                    whiteListInfo.setBlockType(blockType);
                    whiteListInfo.setPhotoId(photoId);
                    whiteListInfo.setContactId(contactId);
                    whiteListInfo.setListType(listType);
                    whiteListInfo.setNote(note);
                    whiteListInfo.setFunctionType(functionType);
                    this.mWhiteListInfoList.add(whiteListInfo);
                    this.mCompletedCount++;
                } catch (Exception e13) {
                    Log.e(TAG, "e = " + e13);
                    Log.e(TAG, "implementComposeOneEntity error" + e13.toString());
                }
                Bundle bundle13 = new Bundle();
                ProgressHelper.putMaxCount(bundle13, this.mMaxCount);
                ProgressHelper.putCompletedCount(bundle13, this.mCompletedCount);
                this.mBRPluginHandler.updateProgress(bundle13);
            }
        }
        // Settings are read only if not cancelled, after honouring a pause once more. A pause
        // arriving after all rows were read still holds the backup here.
        if (!this.mIsCancel) {
            synchronized (this.mProgressLock) {
                while (this.mIsPause) {
                    try {
                        Log.i(TAG, "on pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (InterruptedException unused12) {
                    }
                }
            }
            try {
                // If reading settings throws, mSettingsDataInfo stays null. The writer is still
                // started and passes that null to the settings composer.
                this.mSettingsDataInfo = getSettingsData(getContext());
            } catch (Exception e14) {
                Log.e(TAG, "e = " + e14);
                Log.e(TAG, "implementComposeOneEntity error" + e14.toString());
            }
        }
        // The writing thread is started unless cancelled. A row that threw while being read is
        // left out: with mMaxCount 11 and one such row, mCompletedCount is 10 and ten rows are
        // written.
        if (!this.mIsCancel) {
            new WriteCRXMLThread().start();
        }
        Log.i(TAG, "onBackup end ----------");
    }

    /**
     * Reports mMaxCount and an estimated size from DataSizeUtils for category TYPE_BLACKLIST.
     * Nothing is read here, so the estimate rests only on the row counts taken in onCreate.
     */
    @Override
    public Bundle onPreview(Bundle bundle) {
        Log.i(TAG, "onPreview begin ------------");
        if (this.mSupportContactsNumberMask) {
            return null;
        }
        Bundle bundle2 = new Bundle();
        ProgressHelper.putMaxCount(bundle2, this.mMaxCount);
        ProgressHelper.putPreviewDataSize(bundle2, DataSizeUtils.estimateSize(TYPE_BLACKLIST, this.mMaxCount));
        Log.i(TAG, "onPreview end result = " + bundle2);
        return bundle2;
    }

    /**
     * Builds the settings snapshot from the default SharedPreferences, from CustomizeSettingsUtil
     * values read with 1 as the second argument, and from a few feature-gated helpers. Each getter
     * supplies a default used when the value is absent. Fields behind a feature check that is off
     * keep the value the SettingsDataInfo constructor gave them.
     */
    private Infos.SettingsDataInfo getSettingsData(Context context) {
        Infos.SettingsDataInfo settingsDataInfo = new Infos.SettingsDataInfo();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        settingsDataInfo.mAutoOpenAndClose = defaultSharedPreferences.getInt("auto_open_and_close", 0);
        // The schedule defaults are the same for both slots: days value 65, start 23:00, end
        // 08:00. Slot 0 and slot 1 are stored separately.
        settingsDataInfo.mOpenDaysSlot0 = defaultSharedPreferences.getInt("open_days_0", 65);
        settingsDataInfo.mOpenStartHourSlot0 = defaultSharedPreferences.getInt("open_start_hour_0", 23);
        settingsDataInfo.mOpenStartMinuteSlot0 = defaultSharedPreferences.getInt("open_start_minute_0", 0);
        settingsDataInfo.mOpenEndHourSlot0 = defaultSharedPreferences.getInt("open_end_hour_0", 8);
        settingsDataInfo.mOpenEndMinuteSlot0 = defaultSharedPreferences.getInt("open_end_minute_0", 0);
        settingsDataInfo.mOpenDaysSlot1 = defaultSharedPreferences.getInt("open_days_1", 65);
        settingsDataInfo.mOpenStartHourSlot1 = defaultSharedPreferences.getInt("open_start_hour_1", 23);
        settingsDataInfo.mOpenStartMinuteSlot1 = defaultSharedPreferences.getInt("open_start_minute_1", 0);
        settingsDataInfo.mOpenEndHourSlot1 = defaultSharedPreferences.getInt("open_end_hour_1", 8);
        settingsDataInfo.mOpenEndMinuteSlot1 = defaultSharedPreferences.getInt("open_end_minute_1", 0);
        // The four mark categories are each saved per slot from SharedPreferences, with default 0.
        settingsDataInfo.mHarassInterceptMarkNumberFraud = defaultSharedPreferences.getInt(SettingsKeys.MARK_FRAUD_SLOT0, 0);
        settingsDataInfo.mHarassInterceptMarkNumberFraudSlot1 = defaultSharedPreferences.getInt(SettingsKeys.MARK_FRAUD_SLOT1, 0);
        settingsDataInfo.mHarassInterceptMarkNumberHarassment = defaultSharedPreferences.getInt(SettingsKeys.MARK_HARASSMENT_SLOT0, 0);
        settingsDataInfo.mHarassInterceptMarkNumberHarassmentSlot1 = defaultSharedPreferences.getInt(SettingsKeys.MARK_HARASSMENT_SLOT1, 0);
        settingsDataInfo.mHarassInterceptMarkNumberAdvertising = defaultSharedPreferences.getInt(SettingsKeys.MARK_ADVERTISING_SLOT0, 0);
        settingsDataInfo.mHarassInterceptMarkNumberAdvertisingSlot1 = defaultSharedPreferences.getInt(SettingsKeys.MARK_ADVERTISING_SLOT1, 0);
        settingsDataInfo.mHarassInterceptMarkNumberIntermediary = defaultSharedPreferences.getInt(SettingsKeys.MARK_INTERMEDIARY_SLOT0, 0);
        settingsDataInfo.mHarassInterceptMarkNumberIntermediarySlot1 = defaultSharedPreferences.getInt(SettingsKeys.MARK_INTERMEDIARY_SLOT1, 0);
        // This value is read through PreferenceReader instead of calling getInt on the preferences
        // directly.
        settingsDataInfo.mNotInterceptRepeatCall = new PreferenceReader(defaultSharedPreferences).getInt("not_intercept_repeat_call", 0);
        settingsDataInfo.mNotInterceptCredibleStrangers = defaultSharedPreferences.getInt("not_intercept_credible_strangers", 3);
        // The mark-category keys come from CustomizeSettingsUtil. The fraud key defaults to 3 and
        // the other three to 0.
        settingsDataInfo.mHarassInterceptMarkFraudKey = CustomizeSettingsUtil.getInt(context, 1, SettingsKeys.MARK_FRAUD_KEY, 3);
        settingsDataInfo.mHarassInterceptMarkHarassmentKey = CustomizeSettingsUtil.getInt(context, 1, SettingsKeys.MARK_HARASSMENT_KEY, 0);
        settingsDataInfo.mHarassInterceptMarkAdvertisingKey = CustomizeSettingsUtil.getInt(context, 1, SettingsKeys.MARK_ADVERTISING_KEY, 0);
        settingsDataInfo.mHarassInterceptMarkIntermediaryKey = CustomizeSettingsUtil.getInt(context, 1, SettingsKeys.MARK_INTERMEDIARY_KEY, 0);
        // With per-slot intercept notifications, four values (call and SMS for slots 0 and 1) are
        // saved with default -1 and the combined value is not read. Without that feature, only the
        // combined value is read, with default 0.
        if (LazyLoadFeatureOption.getSupportSlotInterceptNotify()) {
            settingsDataInfo.mInterceptNotificationOptionsCall_0 = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_0", -1);
            settingsDataInfo.mInterceptNotificationOptionsCall_1 = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify_call_slot_1", -1);
            settingsDataInfo.mInterceptNotificationOptionsSMS_0 = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_0", -1);
            settingsDataInfo.mInterceptNotificationOptionsSMS_1 = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify_sms_slot_1", -1);
        } else {
            settingsDataInfo.mInterceptNotificationOptions = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_comm_phone_intercept_notify", 0);
        }
        settingsDataInfo.mUseSim1Rules = CustomizeSettingsUtil.getInt(context, 1, SettingsKeys.USE_SIM1_RULES_KEY, 3);
        settingsDataInfo.mInterceptUnknown = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_harass_intercept_unknown", 0);
        settingsDataInfo.mInterceptRingOne = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_harass_intercept_ringing", 0);
        settingsDataInfo.mInterceptAllStranger = CustomizeSettingsUtil.getInt(context, 1, SettingsKeys.INTERCEPT_ALL_STRANGER_KEY, 0);
        settingsDataInfo.mInterceptAllIncoming = CustomizeSettingsUtil.getInt(context, 1, SettingsKeys.INTERCEPT_ALL_INCOMING_KEY, 0);
        // Stored as booleans that are true only when the setting equals 1, so any other value, the
        // default 0 included, becomes false.
        settingsDataInfo.mInterceptMarkInfoEnable = CustomizeSettingsUtil.getInt(context, 1, "oplus_customize_intercept_incoming_mark_info", 0) == 1;
        settingsDataInfo.mInterceptSMSEnable = CustomizeSettingsUtil.getInt(context, 1, "pref_key_information_anti_harassment", 0) == 1;
        // The national anti-fraud status is saved as 1 or 0 only where anti-fraud is supported.
        // Elsewhere the field keeps its initial value.
        if (FeatureSupportUtil.isAntiFraudSupported(context)) {
            settingsDataInfo.mNationAntiFraudStatus = AntiFraudUtil.isNationAntiFraudOn(context) ? 1 : 0;
        }
        // These two come from SharedPreferences with default 3, unlike the customize-settings
        // values above.
        settingsDataInfo.mInterceptAttribution = defaultSharedPreferences.getInt("harass_intercept_attribution", 3);
        settingsDataInfo.mInterceptMarkedNumber = defaultSharedPreferences.getInt("harass_intercept_marked_number", 3);
        // The lambda is handed to SettingsQueryHelper as a supplier of the customize value for the
        // same key. The call itself gets the resolver key and the default 0.
        settingsDataInfo.mInterceptSpecialNameNumber = SettingsQueryHelper.getIntFromResolver(context.getContentResolver(), "harass_intercept_special_name_number", 0, () -> {
            return CustomizeSettingsUtil.getIntOrNull(context, 1, "harass_intercept_special_name_number");
        });
        // Saves the sync state as flag;account. The flag is 0 when the account is already synced
        // or sync is not on by default, and 1 otherwise; a synced account "a" gives "0;a". No
        // supported sync, or no account, leaves the field unset.
        if (AccountSyncUtil.isSupported()) {
            String account = AccountSyncUtil.getAccount();
            if (account != null) {
                if (AccountSyncUtil.isAccountSynced(account) || !AccountSyncUtil.isSyncDefaultOn()) {
                    settingsDataInfo.mAccountSync = "0;" + account;
                } else {
                    settingsDataInfo.mAccountSync = "1;" + account;
                }
            }
        }
        // With foreign-number blocking, the four unblock-country values are read with a second
        // argument of 0 for call and 1 for SMS, matching the fields they fill, and the slot as the
        // third argument.
        if (LazyLoadFeatureOption.getSupportForeignNumberBlock()) {
            settingsDataInfo.mInterceptForeignNumber = CustomizeSettingsUtil.getInt(context, 1, "harass_intercept_call_foreign_number_key", 0);
            settingsDataInfo.mNotInterceptForeignRoamingNumber = CustomizeSettingsUtil.getInt(context, 1, "harass_not_intercept_call_foreign_roaming_number", 3);
            settingsDataInfo.mInterceptCallForeignNumberUnblockCountrySlot0 = PhoneNoInquireDataForCountryUtil.getUnblockCountry(defaultSharedPreferences, 0, 0);
            settingsDataInfo.mInterceptCallForeignNumberUnblockCountrySlot1 = PhoneNoInquireDataForCountryUtil.getUnblockCountry(defaultSharedPreferences, 0, 1);
            settingsDataInfo.mInterceptSmsForeignNumberUnblockCountrySlot0 = PhoneNoInquireDataForCountryUtil.getUnblockCountry(defaultSharedPreferences, 1, 0);
            settingsDataInfo.mInterceptSmsForeignNumberUnblockCountrySlot1 = PhoneNoInquireDataForCountryUtil.getUnblockCountry(defaultSharedPreferences, 1, 1);
        }
        // The call-forwarding intercept setting is saved only when that feature is supported, with
        // default 0.
        if (LazyLoadFeatureOption.getSupportCallForwardingBlock()) {
            settingsDataInfo.mInterceptCallForwardingNumber = CustomizeSettingsUtil.getInt(context, 1, "harass_intercept_call_forwarding_number", 0);
        }
        return settingsDataInfo;
    }

    // Composes all collected entries into their XML composers, then releases the waiting onDestroy.
    public class WriteCRXMLThread extends Thread {
        /**
         * Private, so instances come only from the enclosing plugin, which creates one in onBackup
         * after all rows are read.
         */
        private WriteCRXMLThread() {
        }

        /**
         * Runs once per backup after onBackup has finished reading, so it reads the lists without
         * locking. It goes category by category and touches a composer only when its list has
         * entries, which means onPrepare created that composer. Settings are added last.
         */
        @Override
        public void run() {
            // Blacklist entries are added in list order, which is the ascending _id order of the
            // query.
            for (int i = 0; i < BlacklistBackupPlugin.this.mBlackInfoList.size(); i++) {
                BlacklistBackupPlugin.this.mBlacklistXMl.addOneBlacklistLog(BlacklistBackupPlugin.this.mBlackInfoList.get(i));
            }
            for (int i2 = 0; i2 < BlacklistBackupPlugin.this.mKeywordInfoList.size(); i2++) {
                BlacklistBackupPlugin.this.mKeyWordXML.addOneKeywordLog(BlacklistBackupPlugin.this.mKeywordInfoList.get(i2));
            }
            for (int i3 = 0; i3 < BlacklistBackupPlugin.this.mKeywordInfoListSlot1.size(); i3++) {
                BlacklistBackupPlugin.this.mKeyWordXMLSlot1.addOneKeywordLog(BlacklistBackupPlugin.this.mKeywordInfoListSlot1.get(i3));
            }
            for (int i4 = 0; i4 < BlacklistBackupPlugin.this.mSpecialNameInfoList.size(); i4++) {
                BlacklistBackupPlugin.this.mSpecialNameXML.addOneSpecialNameLog(BlacklistBackupPlugin.this.mSpecialNameInfoList.get(i4));
            }
            for (int i5 = 0; i5 < BlacklistBackupPlugin.this.mSpecialNameInfoListSlot1.size(); i5++) {
                BlacklistBackupPlugin.this.mSpecialNameXMLSlot1.addOneSpecialNameLog(BlacklistBackupPlugin.this.mSpecialNameInfoListSlot1.get(i5));
            }
            for (int i6 = 0; i6 < BlacklistBackupPlugin.this.mAreaListInfoList.size(); i6++) {
                BlacklistBackupPlugin.this.mAreaListXML.addOneAreaListLog(BlacklistBackupPlugin.this.mAreaListInfoList.get(i6));
            }
            for (int i7 = 0; i7 < BlacklistBackupPlugin.this.mAreaListInfoListSlot1.size(); i7++) {
                BlacklistBackupPlugin.this.mAreaListXMLSlot1.addOneAreaListLog(BlacklistBackupPlugin.this.mAreaListInfoListSlot1.get(i7));
            }
            for (int i8 = 0; i8 < BlacklistBackupPlugin.this.mCountryListInfoListSlot0.size(); i8++) {
                BlacklistBackupPlugin.this.mCountryListXMLSlot0.addOneCountryListLog(BlacklistBackupPlugin.this.mCountryListInfoListSlot0.get(i8));
            }
            for (int i9 = 0; i9 < BlacklistBackupPlugin.this.mCountryListInfoListSlot1.size(); i9++) {
                BlacklistBackupPlugin.this.mCountryListXMLSlot1.addOneCountryListLog(BlacklistBackupPlugin.this.mCountryListInfoListSlot1.get(i9));
            }
            for (int i10 = 0; i10 < BlacklistBackupPlugin.this.mBaseStationInfoList.size(); i10++) {
                BlacklistBackupPlugin.this.mStationListXML.addOneBaseStationListLog(BlacklistBackupPlugin.this.mBaseStationInfoList.get(i10));
            }
            for (int i11 = 0; i11 < BlacklistBackupPlugin.this.mCallRecordCustomListInfoList.size(); i11++) {
                BlacklistBackupPlugin.this.mCallRecordCustomListXML.addOneCallRecordCustomListLog(BlacklistBackupPlugin.this.mCallRecordCustomListInfoList.get(i11));
            }
            for (int i12 = 0; i12 < BlacklistBackupPlugin.this.mWhiteListInfoList.size(); i12++) {
                BlacklistBackupPlugin.this.mWhitelistXML.addOneWhitelistLog(BlacklistBackupPlugin.this.mWhiteListInfoList.get(i12));
            }
            Log.d(BlacklistBackupPlugin.TAG, "run: addSettingsDataLog");
            // Always called, since onPrepare always creates the settings composer. The value
            // passed is null when reading the settings threw.
            BlacklistBackupPlugin.this.mSettingsDataXML.addSettingsDataLog(BlacklistBackupPlugin.this.mSettingsDataInfo);
            // A waiter in onDestroy that saw a non-null list before this block still loops on the
            // flag inside mLock. It is woken here by notifyAll and then finds every list null, so
            // later checks skip their waits.
            synchronized (BlacklistBackupPlugin.this.mLock) {
                BlacklistBackupPlugin.this.mBlackInfoList = null;
                BlacklistBackupPlugin.this.mKeywordInfoList = null;
                BlacklistBackupPlugin.this.mKeywordInfoListSlot1 = null;
                BlacklistBackupPlugin.this.mSpecialNameInfoList = null;
                BlacklistBackupPlugin.this.mSpecialNameInfoListSlot1 = null;
                BlacklistBackupPlugin.this.mAreaListInfoList = null;
                BlacklistBackupPlugin.this.mAreaListInfoListSlot1 = null;
                BlacklistBackupPlugin.this.mCountryListInfoListSlot0 = null;
                BlacklistBackupPlugin.this.mCountryListInfoListSlot1 = null;
                BlacklistBackupPlugin.this.mBaseStationInfoList = null;
                BlacklistBackupPlugin.this.mCallRecordCustomListInfoList = null;
                BlacklistBackupPlugin.this.mWhiteListInfoList = null;
                BlacklistBackupPlugin.this.mSettingsDataInfo = null;
                Log.d(BlacklistBackupPlugin.TAG, "run: mSettingsDataInfo = null");
                // Cleared last, after every reference is dropped, so a waiter released by it also
                // sees the nulled lists.
                BlacklistBackupPlugin.this.mIsWaitWritingThread = false;
                BlacklistBackupPlugin.this.mLock.notifyAll();
            }
        }
    }
}
