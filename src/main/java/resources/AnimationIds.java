/*
 * Re-exports the show and hide animation ids as non-final static fields.
 */
package resources;

public final class AnimationIds {
    public static int show = app.R.anim.show;
    public static int hide = app.R.anim.hide;
    public static int showAlt = app.R.anim.show_alt;
    public static int hideAlt = app.R.anim.hide_alt;
}
