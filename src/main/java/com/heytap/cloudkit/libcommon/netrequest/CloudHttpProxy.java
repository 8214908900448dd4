/*
 * Runs a Retrofit call synchronously and returns a CloudBaseResponse instead of throwing. HTTP
 * failures, a missing body, server business errors and exceptions are all folded into its code and
 * errmsg fields. On full success it also stores the response's mgc value through CloudCacheUtil.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import logging.LogUtil;

import cache.CloudCacheUtil;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.Response;

@Keep
public class CloudHttpProxy {

    private static final String TAG = "CloudHttpProxy";

    /**
     * Negative codes for cases with no usable server code, so they cannot collide with HTTP
     * statuses or with the positive codes in CloudHttpStatusCode.
     */
    public enum CloudProxyRspError {
        RSP_NULL(-1),
        RSP_DATA_NULL(-2),
        STOP(-3),
        EXCEPTION(-4),
        NETWORK_ERROR(-5);//网络异常

        private final int error;

        CloudProxyRspError(int error) {
            this.error = error;
        }

        /**
         * Returns the same value as getError; this static form takes the constant as an argument.
         */
        public static int getErrorCode(CloudProxyRspError rspError) {
            return rspError.error;
        }

        public int getError() {
            return error;
        }
    }

    /**
     * Blocks the calling thread, since Call.execute is synchronous. The HTTP status and the body's
     * business code share one code field, and only the errmsg prefix tells them apart. For
     * example, a 503 with message "Service Unavailable" gives code 503 and "HTTP_STATUS code:503,
     * msg Service Unavailable". A 200 whose body has code 1001 and errmsg "limit" gives code 1001
     * and "ServerError code:1001, msg limit".
     */
    public static <T> CloudBaseResponse<T> execute(Call<CloudBaseResponse<T>> call) {
        try {
            Response<CloudBaseResponse<T>> httpResponse = call.execute();
            //如果Http其他状态码不是200，都进行错误解析
            if (CloudHttpStatusCode.HTTP_OK != httpResponse.code()) {
                // The HTTP status is checked before the body is read, so a non-200 reply returns
                // here even when a body was sent.
                CloudBaseResponse<T> httpResponseErrorRes = new CloudBaseResponse<>();
                httpResponseErrorRes.code = httpResponse.code();
                httpResponseErrorRes.errmsg = String
                        .format("HTTP_STATUS code:%s, msg %s", httpResponse.code(), httpResponse.message());
                return httpResponseErrorRes;
            }

            //获取Response体
            CloudBaseResponse<T> rsp = httpResponse.body();
            // A 200 reply with no body gets RSP_NULL, which is -1.
            if (null == rsp) {
                CloudBaseResponse<T> rspError = new CloudBaseResponse<>();
                rspError.code = CloudProxyRspError.getErrorCode(CloudProxyRspError.RSP_NULL);
                rspError.errmsg = "response is null";
                return rspError;
            }
            //业务错误
            if (rsp.code != CloudHttpStatusCode.HTTP_OK) {
                rsp.errmsg = String.format("ServerError code:%s, msg %s", rsp.code, rsp.errmsg);
                return rsp;
            }
            // mgc is cached only on fully successful responses; this method leaves the cached
            // value alone on every error path.
            if (!TextUtils.isEmpty(rsp.mgc)) {
                CloudCacheUtil.cacheMgc(rsp.mgc);
            } else {
                LogUtil.warn(TAG, "execute rsp mgc is empty");
            }
            return rsp;
        } catch (Exception e) {
            CloudBaseResponse<T> response = new CloudBaseResponse<>();
            LogUtil.error(TAG, "send exception msg: " + e.getMessage());
            response.code = CloudNetworkException.doException(e);
            response.errmsg = "request is exception msg:" + e.getMessage();
            return response;
        }
    }


}
