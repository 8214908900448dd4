// Stand-in for the push client behind AnalyticsFacade: request() registers the app with the push
// service and hands back this install's token through onNotice(0, token) (a blank app key is
// refused); requestWithExtras() unregisters; retryRequest() repeats the last registration.
package app.report;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

import app.callback.ResultCallback;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private final String token = UUID.randomUUID().toString();
    private boolean debug;
    private Context lastContext;
    private String lastKey;
    private String lastSecret;
    private ResultCallback lastCallback;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(Context context, boolean enabled) {
        debug = enabled;
    }

    public void report(JSONObject json) {
        if (debug) {
            Log.d("ReportManager", "report " + json);
        }
    }

    public synchronized void request(Context context, String appKey, String appSecret, JSONObject extras, ResultCallback callback) {
        lastContext = context;
        lastKey = appKey;
        lastSecret = appSecret;
        lastCallback = callback;
        if (appKey == null || appKey.trim().isEmpty()) {
            callback.onNotice(-1, "invalid app key");
        } else {
            callback.onNotice(0, token);
        }
    }

    public synchronized void requestWithExtras(Context context, String appKey, String appSecret, JSONObject extras, ResultCallback callback) {
        lastCallback = null;
        callback.onStateChanged(0);
    }

    public synchronized void retryRequest() {
        if (lastCallback != null) {
            request(lastContext, lastKey, lastSecret, null, lastCallback);
        }
    }
}
