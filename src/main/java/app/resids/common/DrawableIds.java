/*
 * Exposes the common icon drawable resource id as a static field.
 */
package app.resids.common;

import app.R;

public final class DrawableIds {
    public static int drawableIconId = R.drawable.common_icon;
}
