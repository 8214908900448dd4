// Stand-in for the vendor app-feature provider: a feature is on when the global setting of that
// name is 1.
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.provider.Settings;

public class AppFeatureProviderUtils {
    public static boolean isFeatureSupport(ContentResolver resolver, String feature) {
        return Settings.Global.getInt(resolver, feature, 0) == 1;
    }
}
