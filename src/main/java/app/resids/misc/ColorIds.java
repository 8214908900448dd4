/*
 * Exposes the primary and secondary color resource ids as static fields.
 */
package app.resids.misc;

import app.R;

public final class ColorIds {
    public static int colorPrimaryId = R.color.color_primary;
    public static int colorSecondaryId = R.color.color_secondary;
}
