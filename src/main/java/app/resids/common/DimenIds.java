/*
 * Exposes the small and large common padding dimension resource ids.
 */
package app.resids.common;

import app.R;

public final class DimenIds {
    public static int dimenPaddingSmall = R.dimen.common_padding_small;
    public static int dimenPaddingLarge = R.dimen.common_padding_large;
}
