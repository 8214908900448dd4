// Stand-in for the phone backup app's plug-in SDK: the service an app declares so that the backup
// app finds its plug-ins. The host reads the plug-in classes from the service's meta-data
// (META_BACKUP_PLUGIN, META_RESTORE_PLUGIN) and runs them in the app's process.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BRPluginService extends Service {
    public static final String ACTION_PLUGIN = "com.oplus.backup.sdk.action.BR_PLUGIN";
    public static final String META_BACKUP_PLUGIN = "backup_plugin";
    public static final String META_RESTORE_PLUGIN = "restore_plugin";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
