// Stand-in for the vendor responsive-UI window state (short names as the app calls them).
package com.coui.responsiveui.config;

public class UIConfig {
    public enum Status { FOLD, UNFOLD }

    private final Status status;

    public UIConfig(Status status) {
        this.status = status;
    }

    /** The window's fold status. */
    public Status e() {
        return status;
    }
}
