package s6;

public final class DialogStyles {
    public static int animationDialogTheme = app.R.style.AnimationDialogTheme;
}
