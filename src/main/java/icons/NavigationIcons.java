/*
 * Re-exports the close-navigation drawable id as a non-final static field.
 */
package icons;

public final class NavigationIcons {
    public static int navigationClose = app.R.drawable.ic_navigation_close;
}
