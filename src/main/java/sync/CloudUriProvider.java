/*
 * Builds the track-entity URI anew on each call from the package name of CloudConfigHolder's
 * context, which must already be set.
 */
package sync;

import android.net.Uri;

import config.CloudConfigHolder;

/** URIs of the cloud layer's cross-process provider (authority {@code <package>.cloudkit.acrossproc}). */
public class CloudUriProvider {
    public static Uri getTrackUri() {
        return Uri.parse("content://" + CloudConfigHolder.getContext().getPackageName() + ".cloudkit.acrossproc/public/CloudTrackEntity");
    }
}
