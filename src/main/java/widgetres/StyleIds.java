/*
 * Re-exports the app's BigButtonPreference style id under the widgetres package.
 */
package widgetres;

public final class StyleIds {
    public static int BigButtonPreference = app.R.style.BigButtonPreference;
}
