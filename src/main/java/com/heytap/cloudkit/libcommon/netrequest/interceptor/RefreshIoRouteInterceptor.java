/*
 * Watches 200 responses whose envelope code is HTTP_IO_ROUTE_EXPIRE. When it sees one, it
 * refreshes the route table and slice rule for the module and data type named in the URL. If that
 * refresh succeeds, it resends the request once, with the MAGIC, OOS-PAYLOAD and OOS-DEK headers
 * read again from the cache. Otherwise the first response is returned. The check relies on
 * preParseResponse leaving the body readable.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import cache.CloudCacheUtil;
import logging.LogUtil;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

public class RefreshIoRouteInterceptor extends PreParseInterceptor {

    /**
     * set replaces values rather than appending, so a request that already carries these headers
     * from IoHeaderInterceptor ends up with one of each, holding the refreshed values.
     */
    public final Request withIoHeaders(String module, CloudDataType cloudDataType, Request request) {
        String magic = CloudCacheUtil.getMagic(module, cloudDataType);
        String oosPayload = CloudCacheUtil.getOosPayload(module, cloudDataType);
        String oosDek = CloudCacheUtil.getOosDek(module, cloudDataType);

        Headers headers = request.headers().newBuilder()
                .set("CLOUD-KIT-MAGIC", magic)
                .set("CLOUD-KIT-OOS-PAYLOAD", oosPayload)
                .set("CLOUD-KIT-OOS-DEK", oosDek)
                .build();
        return request.newBuilder().headers(headers).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        //判断是否请求成功
        if (CloudHttpStatusCode.HTTP_OK != response.code()) {
            return response;
        }

        // The anonymous subclass keeps the generic type CloudBaseResponse<Object> for Gson at
        // runtime.
        TypeToken<CloudBaseResponse<Object>> responseType = new TypeToken<CloudBaseResponse<Object>>() {
        };
        CloudBaseResponse cloudResponse = preParseResponse(request, response, responseType.getType());

        // 请求成功，不需要跟新路由表和切片规则
        if (cloudResponse == null || CloudHttpStatusCode.HTTP_IO_ROUTE_EXPIRE != cloudResponse.code) {
            return response;
        }

        // 请求失败，需要刷新路由表和切片尺寸规则，一旦决策成功
        List<String> pathList = request.url().pathSegments();
        // Same layout as IoHeaderInterceptor: segment 1 is the module and segment 3 is the data
        // type.
        if (pathList.size() >= 4) {
            String module = pathList.get(1);
            CloudDataType cloudDataType = CloudDataType.get(pathList.get(3));
            if (cloudDataType != null) {
                boolean result = CloudCacheUtil.refreshRouterAndSliceRule(module, cloudDataType);

                LogUtil.info("Interceptor.RefreshIoRoute", "refreshUserRouterAndSliceRule result:" + result);

                if (result) {//刷新路由表成功，且更新切片成功，重发请求
                    //刷新请求中的MAGIC、OOS-PAYLOAD和OOS-DEK header
                    Request requestNew = withIoHeaders(module, cloudDataType, request);
                    // The first response is closed before the new call to release its resources.
                    // The resent response is returned as it is, even if it reports expiry again,
                    // so there is only one retry.
                    response.close();
                    return chain.proceed(requestNew);
                }
            }
        } else {
            LogUtil.error("Interceptor.RefreshIoRoute", "fail get module , not right url pathSegments:" + pathList);
        }
        return response;
    }
}
