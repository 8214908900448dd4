// Stand-in for the vendor COUI list view: a ListView that tells its multi-choice listener which row
// a touch lands on and when scrolling changes state.
package com.coui.appcompat.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class COUIListView extends ListView {
    public interface ScrollMultiChoiceListener {
        void onItemTouch(int position, android.view.View view);

        void onScrollStateChanged(int state);
    }

    private ScrollMultiChoiceListener scrollMultiChoiceListener;

    public COUIListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollMultiChoiceListener(ScrollMultiChoiceListener listener) {
        scrollMultiChoiceListener = listener;
        setOnScrollListener(listener == null ? null : new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                listener.onScrollStateChanged(state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollMultiChoiceListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                scrollMultiChoiceListener.onItemTouch(position, getChildAt(position - getFirstVisiblePosition()));
            }
        }
        return super.onTouchEvent(event);
    }
}
