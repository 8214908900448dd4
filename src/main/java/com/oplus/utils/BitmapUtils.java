/*
 * Chooses a power-of-two downsampling factor for a target size and decodes image bytes with it;
 * getMinDimension reads only the bounds, so a caller can pick the factor before the full decode.
 */
package com.oplus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static int calculateInSampleSize(int originalSize, int target) {
        if (target < 1) {
            return 1;
        }
        if (originalSize < 1) {
            return 1;
        }
        int inSampleSize = 1;
        int reduced = originalSize >> 1;
        // Doubles while each further halving stays at or above 80% of target. For 4000 and 1000:
        // 2000≥800, 1000≥800, then 500 stops, giving 4.
        while (reduced >= target * 0.8f) {
            inSampleSize <<= 1;
            reduced = reduced >> 1;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampled(final byte[] data, final int inSampleSize) {
        BitmapFactory.Options options = null;
        if (inSampleSize > 1) {
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static int getMinDimension(final byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return Math.min(options.outHeight, options.outWidth);
    }
}
