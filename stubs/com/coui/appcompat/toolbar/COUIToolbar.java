// Stand-in for the vendor COUI toolbar: the androidx Toolbar, with its title centred on request.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenter;

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTitleCenterStyle(boolean center) {
        titleCenter = center;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!titleCenter) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText() != null
                    && ((TextView) child).getText().toString().contentEquals(getTitle() == null ? "" : getTitle())) {
                int left = (getWidth() - child.getWidth()) / 2;
                child.layout(left, child.getTop(), left + child.getWidth(), child.getBottom());
            }
        }
    }
}
