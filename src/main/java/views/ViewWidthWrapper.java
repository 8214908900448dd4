/*
 * Wraps a view so that an animator's width setter writes straight into the view's layout params.
 * It skips setLayoutParams when the width is unchanged or the view has no params yet.
 */
package views;

import android.view.View;
import android.view.ViewGroup;

/** Gives a view's layout width to an ObjectAnimator ("width"). */
public class ViewWidthWrapper {
    private final View view;

    public ViewWidthWrapper(View view) {
        this.view = view;
    }

    public void setWidth(int width) {
        applyWidth(width);
    }

    public void applyWidth(int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.width != width) {
            params.width = width;
            view.setLayoutParams(params);
        }
    }
}
