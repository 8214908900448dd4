/*
 * Gzip-compresses outgoing request bodies when the server config enables it and the body is larger
 * than the configured size. intercept passes unchanged any request with no body, one that already
 * has a Content-Encoding header (so nothing is compressed twice), and any request made while there
 * is no gzip config. In every other case it swaps in a body from compressBody, which streams the
 * original through a GzipSink.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;
import logging.LogUtil;
import config.CloudConfigHolder;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 处理Gzip请求拦截器逻辑
 */
public class GzipRequestInterceptor implements Interceptor {
    public final RequestBody compressBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                /**
                 * 返会 -1，标识用trunked模式传输分块。
                 */
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the deflate stream and writes the gzip trailer; without it the
                // server would receive a truncated gzip body.
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null
                || originalRequest.header("Content-Encoding") != null) {
            LogUtil.log("Interceptor.GzipRequest", "not interceptor!");
            return chain.proceed(originalRequest);
        }
        CloudServerConfig.Gzip config = CloudConfigHolder.getServerConfig() == null ? null : CloudConfigHolder.getServerConfig().gzip;
        if (config == null) {
            LogUtil.log("Interceptor.GzipRequest", "not interceptor!  gzip config null");
            return chain.proceed(originalRequest);
        }
        long bodyLength = originalRequest.body().contentLength();
        // Compression needs a length strictly above config.size: with size 1024, a 1024-byte body
        // is sent as is and a 1025-byte body is compressed; a body of unknown length reports -1
        // and is skipped whenever size is -1 or more.
        if (!config.enable || bodyLength <= config.size) {
            LogUtil.log("Interceptor.GzipRequest", "not interceptor!  " + config.enable + " ,bodylength: " + bodyLength + " ,serverSize:" + config.size);
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), compressBody(originalRequest.body()))
                .build();
        LogUtil.log("Interceptor.GzipRequest", "compressed, body size from " + bodyLength + " to " + compressedRequest.body().contentLength());
        return chain.proceed(compressedRequest);
    }
}
