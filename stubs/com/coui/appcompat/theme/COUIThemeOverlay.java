// Stand-in for the vendor COUI theme overlay: the system offers no user colour overlay here, so the
// theme stays as the manifest gives it.
package com.coui.appcompat.theme;

import android.content.Context;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
    }
}
