// Stand-in for the cloud SDK's device-info helper: values from Build, Locale and the package manager.
package com.heytap.cloudkit.libcommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

public class CloudDeviceInfoUtil {
    /** The sales region; a run may set it. */
    public static volatile String region = "CN";

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIntegrationAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "0" : String.valueOf(info.getLongVersionCode());
    }

    public static String getIntegrationAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getDeviceRegionMark(Context context) {
        return region;
    }

    public static boolean isCN() {
        return "CN".equalsIgnoreCase(region);
    }

    public static String getIntegratedAppPackagename(Context context) {
        return context.getPackageName();
    }

    public static String getIntegratedAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getOsRomVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getOsOtaVersion() {
        return Build.DISPLAY;
    }

    public static String getCloudKitVersionName() {
        return "1.0.0";
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRomDisplayId() {
        return Build.ID;
    }

    public static String getRomDisplayOTA() {
        return Build.DISPLAY;
    }
}
