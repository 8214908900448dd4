// Stand-in for the phone backup app's plug-in SDK: the keys of the progress and result bundles
// that plug-ins hand to the host.
package com.oplus.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {
    public static final int BR_RESULT_SUCCESS = 1;
    public static final int BR_RESULT_CANCEL = 3;
    private static final String MAX_COUNT = "max_count";
    private static final String COMPLETED_COUNT = "completed_count";
    private static final String BR_RESULT = "br_result";
    private static final String PREVIEW_DATA_SIZE = "preview_data_size";

    public static void putMaxCount(Bundle bundle, int count) {
        bundle.putInt(MAX_COUNT, count);
    }

    public static void putCompletedCount(Bundle bundle, int count) {
        bundle.putInt(COMPLETED_COUNT, count);
    }

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(BR_RESULT, result);
    }

    public static void putPreviewDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_DATA_SIZE, size);
    }

    public static int getMaxCount(Bundle bundle) {
        return bundle.getInt(MAX_COUNT);
    }

    public static int getCompletedCount(Bundle bundle) {
        return bundle.getInt(COMPLETED_COUNT);
    }

    public static int getBRResult(Bundle bundle) {
        return bundle.getInt(BR_RESULT);
    }
}
