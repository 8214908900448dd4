/*
 * An OkHttp client that pairs itself with its own speed dispatcher and makes sure every call's
 * request carries a RetryTag.
 */
package com.heytap.okhttp.extension;

import com.heytap.okhttp.extension.speed.SpeedDispatcher;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retry.RetryTag;

/**
 * A client with the network extension installed: each call's request carries its RetryTag, and
 * the client has its own speed dispatcher (looked up by name by the cloud layer).
 */
public class TapOkHttpClient extends OkHttpClient {
    private final SpeedDispatcher speedDispatcher;

    TapOkHttpClient(OkHttpClient.Builder builder, SpeedDispatcher speedDispatcher) {
        super(builder);
        this.speedDispatcher = speedDispatcher;
    }

    public SpeedDispatcher getSpeedDispatcher() {
        return speedDispatcher;
    }

    @Override
    public Call newCall(Request request) {
        // An existing tag is kept. Otherwise each call gets a fresh one, so a connection recorded
        // in one call never shows up in another.
        if (request.tag(RetryTag.class) == null) {
            request = request.newBuilder().tag(RetryTag.class, new RetryTag()).build();
        }
        return super.newCall(request);
    }
}
