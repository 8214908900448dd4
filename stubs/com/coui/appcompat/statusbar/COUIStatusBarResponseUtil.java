// Stand-in for the vendor COUI status-bar tap helper: the listener type that activities implement.
package com.coui.appcompat.statusbar;

public class COUIStatusBarResponseUtil {
    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }
}
