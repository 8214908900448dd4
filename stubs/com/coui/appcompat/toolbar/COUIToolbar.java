// Stand-in for the vendor COUI toolbar: the androidx Toolbar, with its title centred on request
// (as far as it stays between the navigation icon and the menu).
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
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
                // Toolbar measured the title (ellipsized) to the room left beside the icon and the
                // menu, and laid it at its start side; the other side ends at the menu.
                boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
                int from = rtl ? getPaddingLeft() + getCurrentContentInsetEnd() : child.getLeft();
                int to = rtl ? child.getRight() : getWidth() - getPaddingRight() - getCurrentContentInsetEnd();
                for (int j = 0; j < getChildCount(); j++) {
                    View menu = getChildAt(j);
                    if (menu instanceof ActionMenuView && menu.getVisibility() != GONE && menu.getWidth() > 0) {
                        if (rtl) {
                            from = Math.max(from, menu.getRight());
                        } else {
                            to = Math.min(to, menu.getLeft());
                        }
                    }
                }
                int left = Math.max(from, Math.min((getWidth() - child.getWidth()) / 2, to - child.getWidth()));
                child.layout(left, child.getTop(), left + child.getWidth(), child.getBottom());
            }
        }
    }
}
