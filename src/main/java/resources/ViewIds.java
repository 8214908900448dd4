/*
 * Re-exports view ids in fields that are not final, so they are not constants and cannot serve as
 * switch case labels.
 */
package resources;

public final class ViewIds {
    public static int title = app.R.id.title;
    public static int summary = app.R.id.summary;
    public static int checkBox = app.R.id.checkbox;
    public static int divider = app.R.id.divider;
    public static int letterText = app.R.id.letter_text;
    public static int animationView = app.R.id.animationView;
    public static int titleView = app.R.id.titleView;
}
