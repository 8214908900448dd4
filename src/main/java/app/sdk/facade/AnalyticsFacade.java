/*
 * Exposes static methods whose every path ends in a call on ReportManager.getInstance(), with
 * arguments forwarded unchanged, so callers need no instance of their own. Two convenience methods
 * fill in null: reportDefault sends a null JSONObject through report, and requestWithoutData
 * routes through request with a null payload.
 */
package app.sdk.facade;

import android.content.Context;

import app.report.ReportManager;

import org.json.JSONObject;

import app.callback.ResultCallback;

public class AnalyticsFacade{
    public static void reportDefault() {
        report(null);
    }

    public static void report(JSONObject jsonObject) {
        ReportManager.getInstance().report(jsonObject);
    }

    public static void setEnabled(Context context, boolean enabled) {
        ReportManager.getInstance().setEnabled(context, enabled);
    }

    public static void request(Context context, String appKey, String appSecret, JSONObject jsonObject, ResultCallback resultCallback) {
        ReportManager.getInstance().request(context, appKey, appSecret, jsonObject, resultCallback);
    }

    public static void requestWithoutData(Context context, String appKey, String appSecret, ResultCallback resultCallback) {
        request(context, appKey, appSecret, null, resultCallback);
    }

    /**
     * Calls ReportManager's requestWithExtras directly rather than going through request.
     */
    public static void requestWithExtras(Context context, String appKey, String appSecret, JSONObject jsonObject, ResultCallback resultCallback) {
        ReportManager.getInstance().requestWithExtras(context, appKey, appSecret, jsonObject, resultCallback);
    }

    public static void retryRequest() {
        ReportManager.getInstance().retryRequest();
    }
}
