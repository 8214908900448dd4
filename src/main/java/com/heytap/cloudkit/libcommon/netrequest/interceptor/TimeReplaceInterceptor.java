/*
 * Retries a request once after the server rejects its signature, using the server's clock. On an
 * HTTP 200 whose body code is HTTP_SIGN_ERROR, the body is parsed again with a Long data field
 * holding the server time. A positive time is passed to CloudTimeUtil.updateTime, and signRequest
 * re-signs the request with a new timestamp. The request is then resent, and the new response
 * replaces the old one.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import logging.LogUtil;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.google.gson.reflect.TypeToken;

/**
 * 时间替换拦截器
 */

public class TimeReplaceInterceptor extends PreParseInterceptor {

    public final Request signRequest(Request request) {
        // The same timestamp goes into both the header and the signature; only these two headers
        // change, and the signature covers the request as passed in.
        String timeStamp = String.valueOf(CloudTimeUtil.getCurrentTime());
        String sign = CloudHeaderInterceptor.signRequest(request, CloudHeaderInterceptor.SIGN_ALGORITHM_HMAC, timeStamp);
        return request.newBuilder()
                .header("CLOUD-KIT-TIMESTAMP", timeStamp)
                .header("CLOUD-KIT-SIGN", sign)
                .build();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response = chain.proceed(originalRequest);
        /**
         * 解析返回数据
         */
        if (HttpURLConnection.HTTP_OK == response.code()) {
            CloudBaseResponse<Object> baseResponse = preParseResponse(originalRequest, response,
                    new ObjectResponseType().getType());
            if (null != baseResponse && CloudHttpStatusCode.HTTP_SIGN_ERROR == baseResponse.code) {
                //解析时间
                CloudBaseResponse<Long> cloudTimeResponse = preParseResponse(originalRequest, response,
                        new TypeToken<CloudBaseResponse<Long>>() {
                        }.getType());
                // A missing or unparsable time becomes 0, which the check below treats as invalid,
                // so the original error response is returned without a retry.
                long serverTime = cloudTimeResponse == null || cloudTimeResponse.data == null ? 0 : cloudTimeResponse.data;
                LogUtil.log("Interceptor.Code402", " Server return 402 need to replace time:" + serverTime);
                if (serverTime <= 0) { //校验时间戳的合法性
                    return response;
                }
                //更新时间
                CloudTimeUtil.updateTime(serverTime, 0);
                //数据签名
                Request newRequest = signRequest(originalRequest);
                // The retried response is not checked for the same code again, so each call
                // retries at most once.
                LogUtil.log("Interceptor.Code402", " send new request after replace request and sign");
                //重新请求一次
                Response newResponse = chain.proceed(newRequest);
                //释放之前的response资源
                response.close();
                // The first response is closed only after the retry has been sent.
                return newResponse;
            }
        }
        LogUtil.log("Interceptor.Code402", " not intercept");
        return response;
    }
}
