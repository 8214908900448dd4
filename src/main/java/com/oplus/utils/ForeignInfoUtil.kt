/*
 * Decides whether an incoming call from a foreign number is blocked on a given SIM slot. It also
 * copies overseas area entries from the blacklist database into per-slot sets of unblocked
 * countries kept in the default shared preferences. A pending-upgrade boolean in those preferences
 * links the two migration entry points: markUpgradeAndMigrate raises it, and migrateForeignAreas
 * reads it and clears it after a run that is not initData. Migration reads slot and area pairs
 * from area_list, groups them for slots 0 and 1, and passes each group to updateUnblockCountries.
 * That method writes the set that shouldBlockForeignNumber later reads.
 */
package com.oplus.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import appcontext.AppContextHolder
import com.oplus.blacklist.database.BlackListDatabaseHelper
import com.oplus.blacklist.database.BlackListProvider
import com.oplus.blacklistapp.callintercept.settings.SettingsWriter
import com.oplus.blacklistapp.countryintercept.PhoneNoInquireDataForCountryUtil
import com.oplus.feature.LazyLoadFeatureOption
import featureflags.FeatureFlags
import settings.SettingsKeys

object ForeignInfoUtil {

    private const val TAG = "ForeignInfoUtil"

    // whether the db version is upgraded and need to save overseas area to "unblock overseas call"
    private const val NEED_UPGRADE_FOREIGN_INFO = "need_upgrade_foreign_info"

    // flags the foreign info for upgrade and migrates the overseas areas of the given database
    @JvmStatic
    fun markUpgradeAndMigrate(db: SQLiteDatabase) {
        // Nothing is flagged or migrated unless the feature flag is on. The flag is written before
        // migrating, so if migration throws, it stays true and a later migrateForeignAreas call
        // retries.
        if (FeatureFlags.FOREIGN_INFO_ENABLED) {
            PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context()).edit {
                putBoolean(NEED_UPGRADE_FOREIGN_INFO, true)
            }
            // The edit block applies without commit, which updates the in-memory preferences at
            // once, so the read inside migrateForeignAreas already sees true.
            migrateForeignAreas(db)
        }
    }

    /**
     * should block call from foreign number
     * @param slotId sim card slot id
     * @param foreignInfo foreign number type; 0 is never blocked, 2 is a roaming number
     * @param regionCode country iso code
     */
    @JvmStatic
    fun shouldBlockForeignNumber(slotId: Int, foreignInfo: Int, regionCode: String): Boolean {
        CommonUtils.log(TAG, "shouldBlockForeignNumber: slotId=$slotId, foreignInfo=$foreignInfo, regionCode=$regionCode")
        // Checks run in order, and each can return false early: type 0 first, then a roaming
        // number while the slot's roaming exemption is on, then a region listed in the slot's
        // unblock set. A call that passes all three is blocked.
        if (foreignInfo == 0) {
            return false
        }
        val notInterceptForeignRoamingNumber =
            SettingsKeys.isSlotEnabled(AppContextHolder.context(), "harass_not_intercept_call_foreign_roaming_number", 3, slotId)
        CommonUtils.log(TAG, "shouldBlockForeignNumber: notInterceptForeignRoamingNumber=$notInterceptForeignRoamingNumber")
        if (foreignInfo == 2 &&
            notInterceptForeignRoamingNumber
        ) {
            return false
        }
        // check whether in unblock overseas call list
        val defSharedPref =
            PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context())
        // A missing key yields the empty default, so nothing is exempted on a slot that never had
        // unblocked countries written.
        val unblockSet = defSharedPref.getStringSet(
            PhoneNoInquireDataForCountryUtil.getUnblockCountryIsoKey(
                0,
                slotId
            ),
            emptySet()
        )
        // The match is exact string equality against stored codes, such as the HK, MO or TW codes
        // written by updateUnblockCountries; for example, foreignInfo 1 with regionCode HK and a
        // stored set {HK} returns false.
        if (unblockSet?.contains(regionCode) == true) {
            CommonUtils.log(TAG, "shouldBlockForeignNumber: unblock country set contains regionCode=$regionCode")
            return false
        }
        return true
    }

    /**
     * Can be called with no arguments: db then falls back to the helper's readable database.
     * initData true forces a run whatever the stored flag says, and leaves that flag untouched.
     */
    @JvmStatic
    fun migrateForeignAreas(db: SQLiteDatabase? = null, initData: Boolean = false) {
        val appContext = AppContextHolder.context()
        val defSharedPref = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context())
        val needUpgrade = initData || defSharedPref.getBoolean(NEED_UPGRADE_FOREIGN_INFO, false)
        CommonUtils.log(TAG, "needUpgrade : $needUpgrade")
        // Needs both the pending flag (or initData) and device support for foreign number
        // blocking; otherwise the call does nothing and the flag keeps its value.
        if (needUpgrade && LazyLoadFeatureOption.getSupportForeignNumberBlock()) {
            // upgrade area + unblock overseas call
            CommonUtils.log(TAG, "start upgrade")
            val slot0OverseasArea: MutableList<String> = mutableListOf()
            val slot1OverseasArea: MutableList<String> = mutableListOf()
            // Only rows whose area_id matches one of the four placeholders filled from
            // FOREIGN_AREA_ARGS are returned.
            val cursor = (db ?: BlackListDatabaseHelper.getInstance(appContext).readableDatabase).rawQuery(
                "SELECT slot_id, area_id FROM area_list WHERE area_id IN (?, ?, ?, ?)",
                BlackListProvider.AreaQuery.FOREIGN_AREA_ARGS
            )
            // use closes the cursor even if reading throws.
            cursor.use { theCursor ->
                CommonUtils.log(TAG, "cursor=${theCursor.count}")

                while (theCursor.moveToNext()) {
                    val slotId = theCursor.getInt(0) // column 0, always slot_id
                    val areaId = theCursor.getString(1) // column 1, always area_id
                    // Rows for any slot other than 0 or 1 are ignored.
                    when (slotId) {
                        0 -> {
                            slot0OverseasArea.add(areaId)
                        }
                        1 -> {
                            slot1OverseasArea.add(areaId)
                        }
                    }
                }
            }
            CommonUtils.log(TAG, "slot0OverseasArea=$slot0OverseasArea, slot1OverseasArea=$slot1OverseasArea")
            // Each slot is updated even when its list is empty; updateUnblockCountries then does
            // nothing, because "-4" is absent.
            updateUnblockCountries(appContext, 0, slot0OverseasArea)
            updateUnblockCountries(appContext, 1, slot1OverseasArea)
            // A run with initData never clears the flag, so a pending upgrade still runs on the
            // next ordinary call.
            if (!initData) {
                defSharedPref.edit { putBoolean(NEED_UPGRADE_FOREIGN_INFO, false) }
            }
        }
    }

    /**
     * Acts only when the list contains the marker "-4", and modifies the caller's list by removing
     * that marker.
     */
    fun updateUnblockCountries(context: Context, slotId: Int, unblockForeignArea: MutableList<String>) {
        // area "-4" present: enable the foreign number switch and unblock the regions that are missing
        if (unblockForeignArea.contains("-4")) {
            // turn on the foreign number intercept switch
            val defSharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            // The foreign-number intercept switch is turned on only when the attribution intercept
            // setting is enabled for this slot; the regions are unblocked either way.
            val serverIntercept = SettingsKeys.isSlotEnabledForPrefs(defSharedPref, "harass_intercept_attribution", 3, slotId)
            if (serverIntercept) {
                SettingsWriter.saveSwitchState(context, slotId, "harass_intercept_call_foreign_number_key", true, 0)
            }
            // remove the marker area
            unblockForeignArea.remove("-4")

            // transform foreign code to country code
            val unblockForeignCountryCode = listOf("-1", "-2", "-3")
                .minus(unblockForeignArea).map {
                    // The codes missing from the slot's list are the ones unblocked; for example,
                    // ["-4", "-1"] becomes ["-1"], which leaves "-2" and "-3", and these map to MO
                    // and TW.
                    when (it) {
                        "-1" ->
                            "HK"
                        "-2" ->
                            "MO"
                        "-3" ->
                            "TW"
                        else -> ""
                    }
                }.filter {
                    it.isNotEmpty()
                }
            CommonUtils.log(TAG, "updateSwitchAndUnblockCountry, slotId = $slotId, unblockForeignCountryCode = $unblockForeignCountryCode")
            // When all three codes are present, nothing is written.
            if (unblockForeignCountryCode.isNotEmpty()) {
                // update unblock overseas call list
                val key = PhoneNoInquireDataForCountryUtil.getUnblockCountryIsoKey(
                    0,
                    slotId
                )
                val unblockSet = defSharedPref.getStringSet(key, emptySet()) ?: emptySet()
                // A copy is built because the set returned by getStringSet must not be changed in
                // place; existing entries are kept and duplicates collapse in the set.
                val newUnblockSet = HashSet(unblockSet)
                newUnblockSet.addAll(unblockForeignCountryCode)
                defSharedPref.edit { putStringSet(key, newUnblockSet) }
            }
        }
    }
}
