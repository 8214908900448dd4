// Stand-in for the phone backup app's plug-in SDK: the size a backup is expected to take, shown
// before it runs. Plainly a flat size an item, whatever the data type.
package com.oplus.backup.sdk.compat;

public class DataSizeUtils {
    private static final long ITEM_SIZE = 512;

    public static long estimateSize(int type, int count) {
        return count * ITEM_SIZE;
    }
}
