/*
 * Exposes the light spacer colour resource id, copied from R.
 */
package theme;

public final class ColorResources {
    public static int lightSpacer = app.R.color.light_spacer;
}
