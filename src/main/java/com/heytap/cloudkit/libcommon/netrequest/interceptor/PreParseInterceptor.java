/*
 * Base for interceptors that look at a response's JSON envelope without using up its body;
 * intercept itself passes the call through unchanged. Subclasses call preParseResponse after
 * proceed to decide whether to act.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import logging.LogUtil;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * 请求前解析相关拦截器
 */
public class PreParseInterceptor implements Interceptor {

    /**
     * Shared by subclasses both to parse envelopes and, in buildCachedResponse, to serialise local
     * responses.
     */
    public Gson gson = new Gson();

    /**
     * 请求前解析Http Response
     *
     * @param request      prepare request
     * @param response     prepare response
     * @param responseType response json type
     * @return result
     */
    public CloudBaseResponse preParseResponse(Request request, Response response, Type responseType) {
        // Returns null for a missing response, a status other than HTTP_OK, a missing body, or any
        // decoding or parsing error (logged), so callers treat null as "do nothing".
        if (response == null || CloudHttpStatusCode.HTTP_OK != response.code()) {
            return null;
        }
        try {
            String headerValue = response.headers().get("CLOUD-KIT-OOS-DOWNLOAD");
            String json;
            // A response built by buildCachedResponse carries its JSON in this header, so it is
            // decoded from Base64 instead of reading the body.
            if (headerValue != null && !TextUtils.isEmpty(headerValue)) {
                json = new String(Base64.decode(headerValue, Base64.NO_WRAP));
            } else {
                if (response.body() == null) {
                    return null;
                }
                BufferedSource source = response.body().source();
                // request(Long.MAX_VALUE) buffers the whole body in memory. Reading a clone leaves
                // the original buffer intact, so whoever gets the response can still read the
                // body.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.getBuffer();
                json = buffer.clone().readString(StandardCharsets.UTF_8);
            }
            return gson.fromJson(json, responseType);
        } catch (Exception e) {
            LogUtil.error("CloudPreParseInterceptor", "preParseResponse exception :" + Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
