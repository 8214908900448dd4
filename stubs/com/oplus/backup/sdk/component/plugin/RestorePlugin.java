// Stand-in for the phone backup app's plug-in SDK: the base of a restore plug-in. The host calls
// onCreate, onPrepare, onRestore and onDestroy in turn on a worker thread; onPause, onContinue and
// onCancel may come from another thread. Files are read from the host's restore folder.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class RestorePlugin {
    private Context mContext;

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The existing file at path, open in the ParcelFileDescriptor mode given; null if it isn't there. */
    public FileDescriptor getFileDescriptor(String path, int mode) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new RandomAccessFile(file, (mode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 ? "rw" : "r").getFD();
        } catch (IOException e) {
            return null;
        }
    }

    public abstract Bundle onPreview(Bundle bundle);

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract void onRestore(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);
}
