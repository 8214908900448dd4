package styles;

public final class DialogStyles {
    public static int warning_dialog = app.R.style.WarningDialog;
}
