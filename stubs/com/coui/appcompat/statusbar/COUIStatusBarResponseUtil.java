// Stand-in for the vendor COUI status-bar tap helper. The system's status-bar taps do not reach an
// app here, so a tap on the top status-bar band of the activity's own window stands for one.
package com.coui.appcompat.statusbar;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class COUIStatusBarResponseUtil {
    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }

    private final Activity activity;
    private StatusBarClickListener listener;

    public COUIStatusBarResponseUtil(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarClickListener(StatusBarClickListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        View decor = activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int band = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        decor.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < band && listener != null) {
                listener.onStatusBarClicked();
            }
            return false;
        });
    }

    public void onPause() {
        activity.getWindow().getDecorView().setOnTouchListener(null);
    }
}
