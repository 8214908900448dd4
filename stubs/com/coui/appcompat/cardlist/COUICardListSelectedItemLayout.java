// Stand-in for the vendor COUI card-list row: a horizontal row whose selected state shows.
package com.coui.appcompat.cardlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICardListSelectedItemLayout extends LinearLayout {
    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsSelected(boolean selected) {
        setSelected(selected);
    }
}
