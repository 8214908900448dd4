/*
 * Sends requests annotated with CloudReplaceHost to the annotation's hostUrl. Only the scheme,
 * host and port are taken from it; path, query, headers and body are kept. Unannotated requests
 * pass through unchanged.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudReplaceHost;

import app.util.AnnotationUtil;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ReplaceHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        CloudReplaceHost cloudReplaceHost = AnnotationUtil.getAnnotation(originRequest, CloudReplaceHost.class);
        Request newReq;
        if (cloudReplaceHost != null) {//替换host
            String url = cloudReplaceHost.hostUrl();
            Request.Builder newBuilder = originRequest.newBuilder();
            HttpUrl originUrl = originRequest.url();
            // HttpUrl.get throws on a malformed hostUrl. A hostUrl without a port gives its
            // scheme's default port (for example 443 for https), not the original port.
            HttpUrl newUrl = HttpUrl.get(url);
            newReq = newBuilder.url(originUrl.newBuilder()
                    .scheme(newUrl.scheme())
                    .host(newUrl.host())
                    .port(newUrl.port()).build()).build();
        } else {
            newReq = originRequest;
        }
        return chain.proceed(newReq);
    }
}
