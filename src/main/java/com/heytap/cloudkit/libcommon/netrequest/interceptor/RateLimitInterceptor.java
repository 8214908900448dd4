/*
 * Enforces rate limits the server asks for, per URL path. When a response body carries
 * HTTP_REQUEST_TOO_FREQUENT, the delay from its data is stored in limitMap with the current time,
 * and the caller gets a locally built limit response instead of the server's. Later requests to
 * the same encoded path are answered locally until the delay ends, unless a per-request or
 * process-wide force-allow flag is set. An expired entry is dropped and the request is sent.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import logging.LogUtil;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.google.gson.reflect.TypeToken;

/**
 * 处理限流的逻辑
 */

public class RateLimitInterceptor extends OosDownloadInterceptor {
    /**
     * Keyed by the string from url().encodedPath() and shared by all instances. An entry is removed only when
     * a request with the same key arrives after its window has passed.
     */
    public static ConcurrentHashMap<String, LimitEntry> limitMap = new ConcurrentHashMap<>();
    public static class LimitEntry {
        /**
         * Wall-clock milliseconds at which the limit was recorded.
         */
        public long startTime;
        /**
         * Length of the limit in milliseconds, as sent by the server; 0 when the body had no data.
         */
        public long duration;
    }
    public final CloudBaseResponse<String> buildLimitResponse(int errorCode, long limitDuration) {
        CloudBaseResponse<String> errorResponse = new CloudBaseResponse<String>();
        errorResponse.code = errorCode;

        errorResponse.data = null;
        errorResponse.errmsg = "request too frequently, still in delay duration, please retry after " + limitDuration + " millseconds";
        errorResponse.delayRetryTime = limitDuration;
        return errorResponse;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Only the path is used as the key, so requests that differ just in host or query share
        // one limit.
        String needAddLimitUrl = originalRequest.url().encodedPath();
        boolean requestForceAllow = isForceAllow(originalRequest);
        boolean userForceAllow = CloudHeaderInterceptor.isForceAllow();

        //拦截逻辑的第一步，判断是否之前执行过429逻辑，现在还在429时间内
        LimitEntry originalEntry = limitMap.get(needAddLimitUrl);
        if (originalEntry != null) {
            long limitStartTime = originalEntry.startTime;
            long limitDuration = originalEntry.duration;

            long now = System.currentTimeMillis();
            // With startTime 10,000 and duration 5,000, requests are held back while now is below
            // 15,000.
            boolean isInDelayDuration = now < (limitStartTime + limitDuration);
            LogUtil.log("Interceptor.Code429", "Url in limitMap, isForceAllow:" + requestForceAllow + "  isUserForceMark:" + userForceAllow + "  isInDelayDuration:" + isInDelayDuration);

            if (!requestForceAllow && !userForceAllow && isInDelayDuration) {
                // The delay handed back is the time left; in the example above at now 12,000 that
                // is 3,000 ms.
                CloudBaseResponse<String> localLimitResponse = buildLimitResponse(CloudHttpStatusCode.HTTP_SERVER_LIMIT_IN_DELAY, limitStartTime + limitDuration - System.currentTimeMillis());   //在本地限流的时间内构造一个限流的response返回
                Response flowControlResponse = buildCachedResponse(originalRequest, localLimitResponse);
                LogUtil.log("Interceptor.Code429", "return locallimitResponse:" + localLimitResponse.toString());
                return flowControlResponse;
            }
            if (!isInDelayDuration) {
                // The two-argument remove deletes only if the key still maps to this entry, so a
                // newer entry stored by another thread is kept.
                limitMap.remove(needAddLimitUrl, originalEntry);
                LogUtil.log("Interceptor.Code429", "removed in limitmap: " + needAddLimitUrl);
            }
        }

        Response response = chain.proceed(originalRequest);

        CloudBaseResponse<Object> baseResponse = preParseResponse(originalRequest, response,
                new ObjectResponseType().getType());
        // This check runs on any HTTP status, not only on 200 as the redirect and time
        // interceptors require.
        if (baseResponse != null && baseResponse.code == CloudHttpStatusCode.BizFocusServerCode.HTTP_REQUEST_TOO_FREQUENT) {
            CloudBaseResponse<Long> cloudLimitResponse = preParseResponse(originalRequest, response, new TypeToken<CloudBaseResponse<Long>>() {
            }.getType());
            // Each new limit reply creates a fresh entry that replaces any earlier one for the
            // path, restarting the window from now.
            LimitEntry limitEntry = new LimitEntry();
            // Missing or unparsable data gives duration 0, so the entry is already expired and the
            // next request to the path removes it and goes through.
            limitEntry.duration = cloudLimitResponse != null && cloudLimitResponse.data != null ? cloudLimitResponse.data : 0;
            limitEntry.startTime = System.currentTimeMillis();
            //将需要限流的开始时间和时长记录在Map中
            limitMap.put(needAddLimitUrl, limitEntry);
            //构造本地的错误码，返回给上一层调用
            CloudBaseResponse<String> limitResponseBody = buildLimitResponse(CloudHttpStatusCode.BizFocusServerCode.HTTP_REQUEST_TOO_FREQUENT, limitEntry.duration);
            //重新构造一个 response返回回去
            Response limitReturnResponse = buildCachedResponse(originalRequest, limitResponseBody);
            //释放之前response资源
            response.close();
            LogUtil.log("Interceptor.Code429", "Server return 429 prepare to limit:" + needAddLimitUrl + "  limitStartTime:" + limitEntry.startTime + "  limitDuration:" + limitEntry.duration);
            return limitReturnResponse;
        } else {
            LogUtil.log("Interceptor.Code429", "not intercept");
            return response;
        }
    }
}
