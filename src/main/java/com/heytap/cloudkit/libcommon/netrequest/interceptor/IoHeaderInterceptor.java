/*
 * For I/O requests, reads the module from the second URL path segment and the data type from the
 * fourth, then adds CLOUD-KIT-MAGIC from CloudCacheUtil. When CloudRandomHost is present, it also
 * swaps the scheme, host and port for the cached I/O URL. The OOS payload and DEK headers are
 * always added. For example, a path /a/m/b/t gives module "m" and looks up the data type "t".
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudRandomHost;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import cache.CloudCacheUtil;
import logging.LogUtil;
import app.util.AnnotationUtil;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

public class IoHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newBuilder = request.newBuilder();
        List<String> pathSegments = request.url().pathSegments();
        String module = null;
        CloudDataType cloudDataType = null;
        // With fewer than four segments, module and cloudDataType stay null, but the OOS headers
        // at the end are still added with whatever CloudCacheUtil returns for nulls.
        if (pathSegments.size() >= 4) {
            module = pathSegments.get(1);
            String dataType = pathSegments.get(3);
            cloudDataType = CloudDataType.get(dataType);
            if (cloudDataType != null) {
                String magic = CloudCacheUtil.getMagic(module, cloudDataType);
                newBuilder.addHeader("CLOUD-KIT-MAGIC", magic);
            } else {
                LogUtil.error("Interceptor.IOHeader", "fail get module , cloudDataType not find dataType:" + dataType);
            }
            CloudRandomHost cloudRandomHost = AnnotationUtil.getAnnotation(request, CloudRandomHost.class);
            if (cloudRandomHost != null && cloudDataType != null) {//替换host
                HttpUrl originUrl = request.url();
                // Only the scheme, host and port come from the cached URL; path, query, headers
                // and body are kept. HttpUrl.get throws on a malformed cached URL.
                HttpUrl newUrl = HttpUrl.get(CloudCacheUtil.getIoUrl(module, cloudDataType));
                newBuilder = newBuilder.url(
                        originUrl.newBuilder().scheme(newUrl.scheme()).host(newUrl.host()).port(newUrl.port()).build());
            }
        } else {
            LogUtil.error("Interceptor.IOHeader", "fail get module , not right url pathSegments:" + pathSegments);
        }
        newBuilder.addHeader("CLOUD-KIT-OOS-PAYLOAD", CloudCacheUtil.getOosPayload(module, cloudDataType));
        newBuilder.addHeader("CLOUD-KIT-OOS-DEK", CloudCacheUtil.getOosDek(module, cloudDataType));
        Request newReq = newBuilder.build();
        return chain.proceed(newReq);
    }
}
