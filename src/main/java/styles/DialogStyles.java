/*
 * Exposes the app's dialog style resource ids, copied from R when the class loads.
 */
package styles;

public final class DialogStyles {
    public static int warning_dialog = app.R.style.WarningDialog;
    public static int animationDialogTheme = app.R.style.AnimationDialogTheme;
}
