// Stand-in for the vendor COUI card-list helper: rows of a list drawn as one rounded card.
package com.coui.appcompat.cardlist;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class COUICardListHelper {
    public static final int NONE = 0;
    public static final int FULL = 1;
    public static final int HEAD = 2;
    public static final int MIDDLE = 3;
    public static final int TAIL = 4;

    /** The row's place in its card: the only row, the first, a middle one or the last. */
    public static int getPositionInGroup(int count, int position) {
        if (position < 0 || position >= count) {
            return NONE;
        }
        if (count == 1) {
            return FULL;
        }
        return position == 0 ? HEAD : position == count - 1 ? TAIL : MIDDLE;
    }

    public static void setItemCardBackground(View view, int positionInGroup) {
        if (view == null) {
            return;
        }
        float r = 12 * view.getResources().getDisplayMetrics().density;
        float top = positionInGroup == FULL || positionInGroup == HEAD ? r : 0;
        float bottom = positionInGroup == FULL || positionInGroup == TAIL ? r : 0;
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(card);
    }
}
