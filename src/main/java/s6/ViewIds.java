package s6;

public final class ViewIds {
    public static int animationView = app.R.id.animationView;
    public static int titleView = app.R.id.titleView;
}
