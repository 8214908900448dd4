/*
 * Callback that receives a Context and a DataMessage to perform setup.
 */
package app.callback;

import android.content.Context;

import app.data.DataMessage;

public interface SetupListener {

    void setup(Context context, DataMessage message);
}
