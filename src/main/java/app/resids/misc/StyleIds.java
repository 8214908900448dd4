/*
 * Exposes the default style resource id as a mutable static field.
 */
package app.resids.misc;

import app.R;

public final class StyleIds {
    public static int styleDefaultId = R.style.Style_Default;
}
