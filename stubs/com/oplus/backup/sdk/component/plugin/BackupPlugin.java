// Stand-in for the phone backup app's plug-in SDK: the base of a backup plug-in. The host calls
// onCreate, onPreview, onPrepare, onBackup and onDestroy in turn on a worker thread; onPause,
// onContinue and onCancel may come from another thread. Files go under the host's backup folder.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BackupPlugin {
    private Context mContext;

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The file at path, created with its folders and emptied, open for writing; null if it can't be. */
    public FileDescriptor getFileDescriptor(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            return new FileOutputStream(file).getFD();
        } catch (IOException e) {
            return null;
        }
    }

    public abstract Bundle onPreview(Bundle bundle);

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract void onBackup(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);
}
