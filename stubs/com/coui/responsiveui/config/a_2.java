// Stand-in for the vendor responsive-UI config (short names as the app calls them): a window whose
// smallest width reaches 600dp counts as unfolded.
package com.coui.responsiveui.config;

import android.content.Context;
import android.content.res.Configuration;

public class a_2 {
    private static a_2 instance;
    private UIConfig uiConfig;

    private a_2(Configuration configuration) {
        m(configuration);
    }

    /** The shared config, made from the context's configuration on first use. */
    public static synchronized a_2 f(Context context) {
        if (instance == null) {
            instance = new a_2(context.getResources().getConfiguration());
        }
        return instance;
    }

    /** Takes a new configuration. */
    public void m(Configuration configuration) {
        uiConfig = new UIConfig(configuration.smallestScreenWidthDp >= 600 ? UIConfig.Status.UNFOLD : UIConfig.Status.FOLD);
    }

    /** The current window state. */
    public UIConfig k() {
        return uiConfig;
    }
}
