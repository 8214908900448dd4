// Stand-in for the phone backup app's plug-in SDK: the host's side that a plug-in reports its
// progress to.
package com.oplus.backup.sdk.component;

import android.os.Bundle;

public interface BRPluginHandler {
    void updateProgress(Bundle progress);
}
