/*
 * Moves traffic to a new host once the server answers with a redirect business code. Until that
 * happens, each request is sent as is. A 200 response whose body code is HTTP_REDIRECT is parsed
 * again as a string body whose data is the new host. That host is saved in a static field, the
 * first response is closed and the request is resent to the new host. From then on, requests
 * through any instance go straight to the saved host and their responses are not checked.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import android.text.TextUtils;

import logging.LogUtil;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.google.gson.reflect.TypeToken;

/**
 * 处理301替换host的拦截器逻辑
 */

public class HostRedirectInterceptor extends PreParseInterceptor {

    /**
     * Shared across all instances and threads and volatile, so a host set by one request thread is
     * seen by the others; null or empty means no redirect has happened yet.
     */
    public static volatile String sHostRedirected;

    public static void setRedirectHost(String host) {
        sHostRedirected = host;
    }

    public final Request replaceHost(Request request, String redirectHost) {
        // Only the host changes; the scheme, port, path and query of the original URL are kept.
        HttpUrl newUrl = request.url().newBuilder().host(redirectHost).build();
        return request.newBuilder().url(newUrl).build();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        if (!TextUtils.isEmpty(sHostRedirected)) {    //已经执行过 301，赋值了 host ，后续所有请求都需要替换host
            LogUtil.log("Interceptor.Code301", "sHost_301_ReTurned not null, all request need to replace host:" + sHostRedirected);
            return chain.proceed(replaceHost(originalRequest, sHostRedirected));  //直接进行替换
        } else {
            /**
             * 以下逻辑：响应301时，替换成新的host，再次重新请求。
             */
            Response response = chain.proceed(originalRequest);
            /**
             * 判断业务code是否301
             */
            if (HttpURLConnection.HTTP_OK == response.code()) {
                // The body is first read as an Object response only to compare its code; the
                // string form is parsed only once the code matches.
                CloudBaseResponse<Object> baseResponse = preParseResponse(originalRequest, response,
                        new ObjectResponseType().getType());
                if (baseResponse != null &&
                        CloudHttpStatusCode.HTTP_REDIRECT == baseResponse.code) {
                    /**
                     * 解析新的host
                     */
                    CloudBaseResponse<String> cloudRedirectResponse = preParseResponse(originalRequest, response,
                            new TypeToken<CloudBaseResponse<String>>() {
                            }.getType());
                    // A body that fails to parse as a string response yields an empty host, which
                    // leads to the first response being returned.
                    String newHost = cloudRedirectResponse == null ? "" : cloudRedirectResponse.data;
                    LogUtil.log("Interceptor.Code301", "Server return 301 need to replace host and replay request, newhost is: " + newHost);
                    /**
                     * 解析到的新的空的，不进行下一步的replay request
                     */
                    if (!TextUtils.isEmpty(newHost)) {
                        /**
                         * 解析到新的host，保存起来
                         */
                        setRedirectHost(newHost);
                        /**
                         * 释放之前的Response资源
                         */
                        response.close();
                        /**
                         * 替换host，然后重新请求一次
                         */
                        Response newResponse = chain.proceed(replaceHost(originalRequest, newHost));
                        LogUtil.log("Interceptor.Code301", "send new request after replace hosturl");
                        return newResponse;
                    }
                    // Redirect code with no usable host: the original response goes back to the
                    // caller and sHostRedirected stays unset, so the next request is checked
                    // again.
                    return response;
                }
            }
            LogUtil.log("Interceptor.Code301", "not intercept");
            return response;
        }
    }
}
