/*
 * Central set of static feature flags and checks that decide which app features are active. Plain
 * boolean fields hold defaults that any caller can reassign. Several methods combine those fields
 * with lazily loaded feature options, a system property, or the content resolver's feature
 * provider. isRcsChatbotBlocked and isDriveModeEnabled return false instead of failing when the
 * Context is null or the lookup throws.
 */
package app.featureoption;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.oplus.blacklistapp.framework.grpc.VirtualSupportUtils;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.feature.LazyLoadFeatureOption;
import com.oplus.utils.DeviceUtils;
import com.oplus.utils.FeatureSupportUtil;
import com.oplus.utils.SyncSourceSetting;

import sysprop.SystemPropertyReader;

/**
 * 功能配置项
 */
public final class FeatureOption {

    /**
     * 是否中国版
     */
    public static boolean isDomestic = isDomesticRegionName("domestic");
    /**
     * 是否是海外版
     */
    public static boolean isOverseas = !isDomestic;

    public static boolean isChatbotEnabled = true;

    /**
     * canShowDialog reads this together with isFallbackEnabled and is true if either one is set.
     */
    public static boolean isDialogEnabled = true;

    public static boolean isFallbackEnabled = true;

    /**
     * isRcsEnabled reads this flag; either this flag or MMS RCS support lets its first check pass.
     */
    public static boolean isRcsDisabled = false;

    public static boolean isMultiUserEnabled = true;

    public static boolean isDriveModeSupported = true;

    public static boolean isCarModeAvailable = true;

    /**
     * Only isCustomFeatureEnabled reads this, and it returns false while this flag keeps its
     * default of false.
     */
    public static boolean isPrivacyMode = false;

    public static boolean isHiddenFeature = false;

    public static boolean isLegacyMode = false;

    /** Whether the number-area provider is warmed at start. */
    public static final boolean AREA_ENABLED = true;

    /** Whether the primary and secondary feature options are loaded at start too. */
    public static final boolean PRELOAD_EXTRA_OPTIONS = true;

    public static boolean isAiFeatureEnabled() {
        return LazyLoadFeatureOption.getDisplayCustomizeVo5gIconLazy().getValue();
    }

    public static void init(Context context) {
    }

    /**
     * 短信应用是否支持RCS Chatbot黑名单
     */
    public static boolean isRcsChatbotBlocked(Context context) {
        // A null context returns false here, before the secondary-device and action checks run.
        if (context == null) {
            return false;
        }
        if (VirtualSupportUtils.isSecondaryDevice()) {
            return false;
        }
        // Asks whether the messaging package supports the RCS chatbot blacklist action, and that
        // answer is the result.
        return SyncSourceSetting.isActionSupported(context, "com.android.mms", "com.oplus.mms.intent.RCS_CHATBOT_BLACKLIST");
    }

    public static boolean canShowDialog(Activity activity) {
        return isDialogEnabled || isFallbackEnabled;
    }

    public static boolean isPadDevice(Context context) {
        return DeviceUtils.isPad(context);
    }

    public static boolean isSpeechEnabled() {
        return LazyLoadFeatureOption.getNumberRecognitionSupportLazy().getValue();
    }

    public static boolean isOcarSupported() {
        return LazyLoadFeatureOption.getSpecialNumberExpandDetail();
    }

    public static boolean isDriveModeEnabled(Context context) {
        boolean supported = false;
        try {
            // A null context throws inside this try, so any failure is logged and the method
            // returns false.
            supported = AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(), "com.oplus.ocar.drivemode.enable");
        } catch (Exception e) {
            Log.e("FeatureOption", "Exception :" + e);
        }
        return supported;
    }

    public static boolean isCarModeAvailableFor(Context context) {
        return LazyLoadFeatureOption.getSupportFunctionBlock();
    }

    public static boolean isTaiwanRegion() {
        if (!FeatureSupportUtil.isFeatureOptionSupported()) {
            // Without feature-option support the system property is read instead. It defaults to
            // CN when unset, so an absent property gives false.
            return "TW".equals(SystemPropertyReader.get("ro.vendor.oplus.regionmark", "CN"));
        }
        // Putting the literal first means a null region mark gives false instead of throwing.
        return "TW".equals(LazyLoadFeatureOption.getRegionMark());
    }

    /**
     * 判断是否为domestic
     */
    public static boolean isDomesticRegionName(String str) {
        // The match ignores case, so DOMESTIC matches, and null gives false. The isDomestic field
        // passes in this same literal, so it starts true and isOverseas starts false.
        return "domestic".equalsIgnoreCase(str);
    }

    public static boolean isRcsEnabled() {
        // Three checks run in order: this flag or MMS RCS support, then whether the message
        // application is included, then whether the chatbot blacklist is absent.
        if (isRcsDisabled || LazyLoadFeatureOption.getMmsRcsSupport()) {
            if (LazyLoadFeatureOption.getIncludeMessageApplication()) {
                // This returns the inverse of isRcsChatbotBlocked for the app context, so RCS
                // counts as enabled only when that check is false.
                return !isRcsChatbotBlocked(FeatureSupportUtil.getAppContext());
            }
            return false;
        }
        return false;
    }

    public static boolean isPortZeroMaskEnabled() {
        return LazyLoadFeatureOption.getPortZeroSupportLazy().getValue();
    }

    public static boolean isCustomFeatureEnabled() {
        // Both parts must hold. The lazy option is read first, and with isPrivacyMode at its
        // default of false the result is false.
        return LazyLoadFeatureOption.getRemoveCustomizeMms() && isPrivacyMode;
    }
}
