/*
 * Shows a preference screen of per-SIM-slot settings for intercepting foreign-number calls: one
 * intercept switch, a rules category holding a roaming switch, and an entry that opens country
 * selection. onCreate reads the slot arguments, inflates and binds the preferences, registers
 * observers and applies any highlight request. onResume and observer callbacks call refreshState,
 * which reads stored values back into the switches. User changes are written through
 * SettingsWriter and reported through addUserAction. Content-observer and shared-preference
 * changes go through one main-thread handler that debounces refreshes, and the observers stay
 * registered until onDestroy.
 */
package com.oplus.blacklistapp.callintercept.settings

import customize.CustomizeSettingsUtil
import settings.SettingsKeys

import android.content.Intent
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View

import androidx.preference.Preference
import androidx.preference.PreferenceManager

import app.cache.init.StringArrayIds
import app.cache.init.StyleIds

import com.coui.appcompat.preference.COUIPreferenceCategory
import com.coui.appcompat.preference.COUIPreferenceWithAppbarFragment
import com.oplus.blacklistapp.activities.PhoneNoInquireForCountryActivity
import com.oplus.blacklistapp.countryintercept.PhoneNoInquireDataForCountryUtil
import com.oplus.blacklistapp.framework.baseui.util.highlight.HighLightJumpPreference
import com.oplus.blacklistapp.framework.baseui.util.highlight.HighLightSwitchPreference
import com.oplus.utils.CommonUtils
import com.oplus.utils.StatisticsUtils

import appcontext.AppContextHolder

class ForeignNumberInterceptFragment : COUIPreferenceWithAppbarFragment(),
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {


    override fun getTitle(): String = getString(StringArrayIds.foreign_number_intercept_title)
    private var interceptCategory: COUIPreferenceCategory? = null
    private var interceptForeignSwitch: HighLightSwitchPreference? = null
    private var roamJump: HighLightJumpPreference? = null
    private var roamingSwitch: HighLightSwitchPreference? = null
    private var slotId = 0
    private var isSingleSim = false


    /**
     * Runs on the main looper, so refreshState touches the views on the UI thread. Only
     * MSG_REFRESH_VIEW triggers work, and returning true marks every message as handled.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == MSG_REFRESH_VIEW) {
            refreshState()
        }
        true
    }

    /**
     * Callbacks are delivered on the handler's thread. Only the two setting URIs built with
     * getSettingUri(1, key) schedule a refresh, and any other URI is ignored.
     */
    private val settingObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
            super.onChange(selfChange, uri, flags)
            CommonUtils.log(
                "ForeignNumberInterceptFragment",
                "settingObserver onChange uri: $uri"
            )
            if (uri == CustomizeSettingsUtil.getSettingUri(
                    1,
                    "harass_intercept_call_foreign_number_key"
                ) ||
                uri == CustomizeSettingsUtil.getSettingUri(
                    1,
                    "harass_not_intercept_call_foreign_roaming_number"
                )
            ) {
                // Removing pending messages before posting debounces bursts. For example, changes
                // at 0 ms and 50 ms leave a single refresh at 250 ms instead of two.
                handler.removeMessages(MSG_REFRESH_VIEW)
                val message = Message.obtain()
                message.what = MSG_REFRESH_VIEW
                handler.sendMessageDelayed(message, REFRESH_DELAY)
            }
        }
    }

    /**
     * Reacts only to the unblock-country key for the current slotId, with a first argument of 0.
     * slotId is read when the callback fires, so it reflects the value set in onCreate.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == PhoneNoInquireDataForCountryUtil.getUnblockCountryIsoKey(
                    0,
                    slotId
                )
            ) {
                handler.removeMessages(MSG_REFRESH_VIEW)
                val message = Message.obtain()
                message.what = MSG_REFRESH_VIEW
                handler.sendMessageDelayed(message, REFRESH_DELAY)
            }
        }


    /**
     * Looks each preference up by key. A missing key leaves its field null, and every later use is
     * null-safe. The fragment itself listens for changes on both switches and for clicks on the
     * jump entry.
     */
    private fun bindPreferences() {
        interceptForeignSwitch =
            findPreference<HighLightSwitchPreference?>(
                "intercept_foreign_number_switch"
            )?.apply {
                onPreferenceChangeListener = this@ForeignNumberInterceptFragment
            }
        interceptForeignSwitch?.summaryTextDirection = View.TEXT_DIRECTION_LOCALE


        interceptCategory =
            findPreference("no_intercept_foreign_number_rules_category")

        roamingSwitch =
            findPreference<HighLightSwitchPreference?>(
                "not_intercept_roam_area_switch"
            )?.apply {
                onPreferenceChangeListener = this@ForeignNumberInterceptFragment
            }

        roamJump =
            findPreference<HighLightJumpPreference?>(
                "not_intercept_roam_area_jump"
            )?.apply {
                onPreferenceClickListener = this@ForeignNumberInterceptFragment
            }
    }


    /**
     * Keeps the rules category enabled only while foreign-number interception is on. Both
     * onPreferenceChange and refreshState call this.
     */
    private fun setCategoryEnabled(enabled: Boolean) {
        interceptCategory?.isEnabled = enabled
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterObservers()
    }

    /**
     * Reloads stored values each time the screen returns to the foreground, covering changes made
     * elsewhere while it was paused.
     */
    override fun onResume() {
        super.onResume()
        refreshState()
    }

    /**
     * Null URIs are skipped, and notifyForDescendants is true. A Throwable stops registration at
     * the point of failure, so earlier registrations stay in place; the error is logged using the
     * first stack frame's class, line and method.
     */
    private fun registerObservers() {
        try {
            val uriList = listOf(
                CustomizeSettingsUtil.getSettingUri(
                    1,
                    "harass_intercept_call_foreign_number_key"
                ),
                CustomizeSettingsUtil.getSettingUri(
                    1,
                    "harass_not_intercept_call_foreign_roaming_number"
                )
            )
            uriList.forEach { uri ->
                uri?.let {
                    context?.contentResolver?.registerContentObserver(it, true, settingObserver)
                }
            }
            PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(preferenceListener)
        } catch (ex: Throwable) {
            val stackTraceElement = ex.stackTrace[0]
            val lineNumber = stackTraceElement.lineNumber
            val methodName = stackTraceElement.methodName
            Log.e(stackTraceElement.className, "line:$lineNumber $methodName ${ex.message}")
        }
    }

    /**
     * Reads the settings highlight key from the host activity's intent, and a null or empty key
     * does nothing. If SettingsKeys.getSubscriptionInfoList reports null or empty, it opens
     * HarassInterceptSetting and finishes the host activity instead. Otherwise it flags the
     * matching preference as highlightPending, and unknown keys are ignored. It relies on
     * bindPreferences having run first.
     */
    private fun handleHighlight(intent: Intent?) {
        val highLightKey = intent?.getStringExtra(":settings:fragment_args_key")
        CommonUtils.log(
            "ForeignNumberInterceptFragment",
            "setHighlightBackground : $highLightKey"
        )
        if (highLightKey == null || highLightKey.isEmpty()) {
            return
        }
        val simInfoList = SettingsKeys.getSubscriptionInfoList(context)
        if (simInfoList == null || simInfoList.isEmpty()) {
            startActivity(
                Intent(
                    context,
                    HarassInterceptSetting::class.java
                )
            )
            activity?.finish()
            return
        }
        when (highLightKey) {
            "blacklist_intercept_foreign_number" -> {
                interceptForeignSwitch?.highlightPending = true
            }

            "blacklist_not_intercept_roaming_number" -> {
                roamingSwitch?.highlightPending = true
            }

            "blacklist_not_intercept_specified_area_number" -> {
                roamJump?.highlightPending = true
            }
        }
    }

    /**
     * Undoes registerObservers. A single unregisterContentObserver call detaches the observer from
     * every URI it was registered for. Any failure is logged the same way as during registration.
     */
    private fun unregisterObservers() {
        try {
            context?.contentResolver?.unregisterContentObserver(settingObserver)
            PreferenceManager.getDefaultSharedPreferences(context)
                .unregisterOnSharedPreferenceChangeListener(preferenceListener)
        } catch (ex: Throwable) {
            val stackTraceElement = ex.stackTrace[0]
            val lineNumber = stackTraceElement.lineNumber
            val methodName = stackTraceElement.methodName
            Log.e(stackTraceElement.className, "line:$lineNumber $methodName ${ex.message}")
        }
    }

    /**
     * Returns false, which rejects the change, only when the fragment has no context. Otherwise it
     * returns true so the preference keeps the new value. Preferences are matched against the
     * bound fields, and a non-Boolean newValue counts as unchecked.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        CommonUtils.log(
            "ForeignNumberInterceptFragment",
            "onPreferenceChange : key = ${preference?.key}, value = $newValue"
        )
        val ctx = context ?: return false
        when (preference) {
            interceptForeignSwitch -> {
                val isChecked = (newValue as? Boolean) == true
                // The trailing 0 here and 3 for the roaming switch match the values refreshState
                // passes to SettingsKeys.isSlotEnabled. The statistics value is read back from the
                // stored setting after saving, rather than taken from isChecked.
                SettingsWriter.saveSwitchState(ctx, slotId, "harass_intercept_call_foreign_number_key", isChecked, 0)
                addUserAction(
                    "foreign_number_call",
                    CustomizeSettingsUtil.getInt(
                        AppContextHolder.getAppContext(),
                        1,
                        "harass_intercept_call_foreign_number_key",
                        0
                    )
                )
                // Disable/enable category based on switch state
                setCategoryEnabled(isChecked)
            }

            roamingSwitch -> {
                val isChecked = (newValue as? Boolean) == true
                SettingsWriter.saveSwitchState(
                    ctx,
                    slotId,
                    "harass_not_intercept_call_foreign_roaming_number",
                    isChecked,
                    3
                )
                addUserAction(
                    "not_intercept_roaming_number",
                    CustomizeSettingsUtil.getInt(
                        AppContextHolder.getAppContext(),
                        1,
                        "harass_not_intercept_call_foreign_roaming_number",
                        0
                    )
                )
            }
        }
        return true
    }

    /**
     * Only the roam-area entry opens PhoneNoInquireForCountryActivity, with the current slotId and
     * inquire mode 1. Every click returns true, so it counts as handled.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        CommonUtils.log(
            "ForeignNumberInterceptFragment",
            "onPreferenceClick : key = ${preference?.key}"
        )
        if (roamJump == preference) {
            val intent = Intent(context, PhoneNoInquireForCountryActivity::class.java)
            intent.putExtra("slotId", slotId)
            intent.putExtra("phone_no_inquire_mode", 1)
            SettingsKeys.startActivity(context, intent)
        }
        return true
    }

    /**
     * Order matters here. slotId must be set before the observers and highlight use it,
     * preferences must be inflated before they are bound, and the fields must be bound before
     * handleHighlight sets highlightPending on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        slotId = arguments?.getInt("slotId", 0) ?: 0
        isSingleSim = arguments?.getBoolean("is_single_sim", false) ?: false
        addPreferencesFromResource(StyleIds.foreign_number_intercept_preferences)
        bindPreferences()
        registerObservers()
        handleHighlight(activity?.intent)
    }

    /**
     * Exits when detached. The intercept switch reads default 0 and the roaming switch reads
     * default 3 for this slot, and the category's enabled state mirrors the intercept switch. The
     * unblock-country set is read only for logging, and a missing key yields an empty set.
     */
    private fun refreshState() {
        val ctx = context ?: return
        val isInterceptForeignOpen = SettingsKeys.isSlotEnabled(
            requireContext(),
            "harass_intercept_call_foreign_number_key",
            0,
            slotId
        )
        interceptForeignSwitch?.setChecked(isInterceptForeignOpen)

        val notInterceptForeignRoamingNumber = SettingsKeys.isSlotEnabled(
            requireContext(),
            "harass_not_intercept_call_foreign_roaming_number",
            3,
            slotId
        )
        roamingSwitch?.setChecked(notInterceptForeignRoamingNumber)

        setCategoryEnabled(isInterceptForeignOpen)
        val unblockCountryIsoSet = PreferenceManager.getDefaultSharedPreferences(ctx).getStringSet(
            PhoneNoInquireDataForCountryUtil.getUnblockCountryIsoKey(0, slotId),
            emptySet()
        )
        CommonUtils.log(
            "ForeignNumberInterceptFragment",
            "onCreate: slotId = $slotId, isInterceptForeignNumberOpen = $isInterceptForeignOpen" +
                    ",notInterceptForeignRoamingNumber = $notInterceptForeignRoamingNumber, notInterceptForeignRoamingNumber = $notInterceptForeignRoamingNumber" +
                    ", unblockCountryIsoSet.size = ${unblockCountryIsoSet?.size}"
        )
    }

    /**
     * Sends one statistics event with fixed event ids. Its parameters carry the tag, the stored
     * value, isSingleSim and slotId.
     */
    private fun addUserAction(tag: String, value: Int) {
        CommonUtils.log(
            "ForeignNumberInterceptFragment",
            "addUserAction tag = $tag value = $value"
        )
        StatisticsUtils.trackEvent(
            AppContextHolder.getAppContext(),
            2010804,
            201082005,
            StatisticsUtils.buildEventParams(
                tag,
                value,
                isSingleSim,
                slotId
            ),
            false
        )
    }

    companion object {
        private const val MSG_REFRESH_VIEW = 1
        /**
         * Debounce window in milliseconds between an observed change and the refresh.
         */
        private const val REFRESH_DELAY = 200L
    }
}
