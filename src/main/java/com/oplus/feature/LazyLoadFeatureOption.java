package com.oplus.feature;

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.utils.FeatureSupportUtil;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import sysprop.SystemPropertyReader;

/**
 * The device's feature options ("com.oplus.blacklist.<name>" app features), each read once.
 */
public final class LazyLoadFeatureOption {
    private static final ConcurrentHashMap<String, Boolean> OPTIONS = new ConcurrentHashMap<>();
    private static final Lazy<Boolean> VO5G_ICON = LazyKt.lazy(() -> option("display_customize_vo5g_icon"));
    private static final Lazy<Boolean> NUMBER_RECOGNITION = LazyKt.lazy(() -> option("number_recognition_support"));
    private static final Lazy<Boolean> PORT_ZERO = LazyKt.lazy(() -> option("port_zero_support"));

    private LazyLoadFeatureOption() {
    }

    private static boolean option(String name) {
        return OPTIONS.computeIfAbsent(name, key -> AppFeatureProviderUtils.isFeatureSupport(
                FeatureSupportUtil.getAppContext().getContentResolver(), "com.oplus.blacklist." + key));
    }

    public static Lazy<Boolean> getDisplayCustomizeVo5gIconLazy() {
        return VO5G_ICON;
    }

    public static Lazy<Boolean> getNumberRecognitionSupportLazy() {
        return NUMBER_RECOGNITION;
    }

    public static Lazy<Boolean> getPortZeroSupportLazy() {
        return PORT_ZERO;
    }

    public static boolean getSpecialNumberExpandDetail() {
        return option("special_number_expand_detail");
    }

    public static boolean getSupportFunctionBlock() {
        return option("support_function_block");
    }

    public static boolean getMmsRcsSupport() {
        return option("mms_rcs_support");
    }

    public static boolean getIncludeMessageApplication() {
        return option("include_message_application");
    }

    public static boolean getRemoveCustomizeMms() {
        return option("remove_customize_mms");
    }

    public static boolean isYellowPageSdkEnabled() {
        return option("yellow_page_sdk");
    }

    public static boolean getSupportForeignNumberBlock() {
        return option("support_foreign_number_block");
    }

    public static String getRegionMark() {
        return SystemPropertyReader.get("ro.vendor.oplus.regionmark", "CN");
    }

    public static void initPrimaryOptions() {
        VO5G_ICON.getValue();
        NUMBER_RECOGNITION.getValue();
        PORT_ZERO.getValue();
    }

    public static void initSecondaryOptions() {
        getSpecialNumberExpandDetail();
        getSupportFunctionBlock();
        getRemoveCustomizeMms();
    }

    public static void initCommonOptions() {
        getMmsRcsSupport();
        getIncludeMessageApplication();
        isYellowPageSdkEnabled();
    }

    public static boolean getMmsSupportReconstruct() {
        return option("mms_support_reconstruct");
    }

    public static boolean getAllSupportReconstruct() {
        return option("all_support_reconstruct");
    }

    public static boolean getSupportSlotInterceptNotify() {
        return option("support_slot_intercept_notify");
    }

    public static boolean getSupportCallForwardingBlock() {
        return option("support_call_forwarding_block");
    }
}
