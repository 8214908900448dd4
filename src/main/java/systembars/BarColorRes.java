/*
 * Exposes the light navigation bar colour resource id, copied from R.
 */
package systembars;

public final class BarColorRes {
    public static int lightNavigationBar = app.R.color.light_navigation_bar;
}
