package com.oplus.feature;

import android.content.Context;

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.utils.FeatureSupportUtil;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import sysprop.SystemPropertyReader;

/**
 * The device's feature options ("com.oplus.blacklist.<name>" app features), each read once per
 * application.
 */
public final class LazyLoadFeatureOption {
    private static final ConcurrentHashMap<String, Boolean> OPTIONS = new ConcurrentHashMap<>();
    private static Context owner;

    private LazyLoadFeatureOption() {
    }

    private static synchronized boolean option(String name) {
        Context context = FeatureSupportUtil.getAppContext();
        if (owner != context) {
            OPTIONS.clear();
            owner = context;
        }
        return OPTIONS.computeIfAbsent(name, key -> AppFeatureProviderUtils.isFeatureSupport(
                context.getContentResolver(), "com.oplus.blacklist." + key));
    }

    public static Lazy<Boolean> getDisplayCustomizeVo5gIconLazy() {
        return LazyKt.lazy(() -> option("display_customize_vo5g_icon"));
    }

    public static Lazy<Boolean> getNumberRecognitionSupportLazy() {
        return LazyKt.lazy(() -> option("number_recognition_support"));
    }

    public static Lazy<Boolean> getPortZeroSupportLazy() {
        return LazyKt.lazy(() -> option("port_zero_support"));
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
        option("display_customize_vo5g_icon");
        option("number_recognition_support");
        option("port_zero_support");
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
