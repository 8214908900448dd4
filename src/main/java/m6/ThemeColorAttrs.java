package m6;

public final class ThemeColorAttrs {
    public static int themeColor = app.R.attr.themeColor;
}
