/*
 * Checks whether a request path marks a private download and logs the result; both branches pass
 * the original request on unchanged.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import config.CloudConfigHolder;
import logging.LogUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理OOS私有下载逻辑
 */

public class PrivateTokenInterceptor extends OosDownloadInterceptor {

    public static Object lock = new Object();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        //路径第4段为private时才是私有下载
        List<String> pathList = originalRequest.url().pathSegments();
        // OkHttp path segments exclude the leading slash, so for /a/b/c/private/x index 3 is
        // "private"; the match ignores case, and a path with fewer than four segments counts as
        // not private.
        boolean isPrivate = "private".equalsIgnoreCase(pathList.size() < 4 ? "" : pathList.get(3));
        if (!isPrivate) {
            LogUtil.log("Interceptor.Code403", "not intercept " + " isPrivate:" + isPrivate);
            return chain.proceed(originalRequest);
        } else {
            originalRequest.header("CLOUD-KIT-TOKEN");
            CloudConfigHolder.getConfig();
            LogUtil.log("Interceptor.Code403", "not intercept config active:" + false);
            return chain.proceed(originalRequest);
        }
    }
}
