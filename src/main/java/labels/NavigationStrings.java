/*
 * Re-exports the close-navigation string id as a non-final static field.
 */
package labels;

public final class NavigationStrings {
    public static int navigationClose = app.R.string.navigation_close;
}
