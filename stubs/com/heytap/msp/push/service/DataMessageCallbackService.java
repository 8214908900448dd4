// Stand-in for the push SDK's data-message service: the push app starts it with a message
// (extras "content" and "globalId"), which is handed to a(Context, DataMessage).
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.data.DataMessage;

public abstract class DataMessageCallbackService extends Service {
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_GLOBAL_ID = "globalId";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_CONTENT)) {
            a(this, new DataMessage(intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_GLOBAL_ID)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Receives one data message. */
    public void a(Context context, DataMessage message) {
        Log.d("DataMessageCallbackService", "message " + message.getGlobalId());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
