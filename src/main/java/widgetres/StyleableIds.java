/*
 * Re-exports the BigButtonPreference styleable array together with its index constants. Code uses
 * these to read btnText, textColor and drawableColor from obtained attributes.
 */
package widgetres;

public final class StyleableIds {
    public static int[] BigButtonPreference = app.R.styleable.BigButtonPreference;
    public static int BigButtonPreference_btnText = app.R.styleable.BigButtonPreference_btnText;
    public static int BigButtonPreference_textColor = app.R.styleable.BigButtonPreference_textColor;
    public static int BigButtonPreference_drawableColor = app.R.styleable.BigButtonPreference_drawableColor;
}
