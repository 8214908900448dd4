/*
 * Re-exports the app's bigButtonPreferenceStyle attribute id under the widgetres package.
 */
package widgetres;

public final class AttrIds {
    public static int bigButtonPreferenceStyle = app.R.attr.bigButtonPreferenceStyle;
}
