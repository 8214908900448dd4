/*
 * Exposes theme attribute ids for the bar and theme colours, to be resolved against the current
 * theme.
 */
package theme;

public final class ThemeColorAttrs {
    public static int lightBarColor = app.R.attr.lightBarColor;
    public static int defaultBarColor = app.R.attr.defaultBarColor;
    public static int themeColor = app.R.attr.themeColor;
}
