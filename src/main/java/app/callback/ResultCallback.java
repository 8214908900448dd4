/*
 * Callback for reporting counts and progress against a total, state changes, and coded errors,
 * notices and messages.
 */
package app.callback;

public interface ResultCallback {
    void onCount(int count, int total);

    void onProgress(int progress, int total);

    void onStateChanged(int state);

    void onError(int code, String message);

    void onNotice(int code, String notice);

    void onMessage(int code, String message);
}
