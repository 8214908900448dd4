/*
 * Answers requests locally while the clock is inside a client-forbidden window taken from the
 * server config, so they never reach the server. intercept reads both bounds of the window and
 * passes the request on if either force-allow flag is set or the current time is outside the
 * bounds, both bounds counting as inside. Otherwise it builds a denial body with
 * buildDeniedResponse and returns it wrapped by buildCachedResponse.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import config.CloudConfigHolder;
import logging.LogUtil;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import java.io.IOException;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理客户端禁用时间范围的逻辑
 */
public class DeniedTimeInterceptor extends OosDownloadInterceptor {

    public final CloudBaseResponse<String> buildDeniedResponse() {
        CloudBaseResponse<String> errorResponse = new CloudBaseResponse<String>();
        errorResponse.code = CloudHttpStatusCode.BizFocusServerCode.HTTP_SERVER_LIMIT_DURATION;

        errorResponse.data = null;
        errorResponse.errmsg = "in server deny duration time";
        Random random = new Random();//在固定的时间范围内，加一个random最少为0，最多为4个小时
        // The retry delay is the window length plus a random 0 to 14,399,999 ms, since nextInt's
        // bound is exclusive; a window from 1,000 to 3,601,000 gives 3,600,000 ms plus the random
        // part.
        errorResponse.delayRetryTime = getDeniedEndTime() - getDeniedStartTime() + random.nextInt(4 * 60 * 60 * 1000);
        return errorResponse;
    }

    public final long getDeniedStartTime() {
        // Falls back to 0 when there is no server config or no clientForbidden section, and
        // getDeniedEndTime does the same, so with no config the window runs from 0 to 0 and no
        // real clock time falls inside it.
        return CloudConfigHolder.getServerConfig() == null || CloudConfigHolder.getServerConfig().clientForbidden == null
                ? 0 : CloudConfigHolder.getServerConfig().clientForbidden.startTime;
    }

    public final long getDeniedEndTime() {
        return CloudConfigHolder.getServerConfig() == null || CloudConfigHolder.getServerConfig().clientForbidden == null
                ? 0 : CloudConfigHolder.getServerConfig().clientForbidden.endTime;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Either the per-request flag or the process-wide flag from CloudHeaderInterceptor is
        // enough to bypass the window.
        boolean requestForceAllow = isForceAllow(originalRequest);
        boolean userForceAllow = CloudHeaderInterceptor.isForceAllow();

        long nowTime = System.currentTimeMillis();
        long deniedStartTime = this.getDeniedStartTime();
        long deniedEndTime = this.getDeniedEndTime();
        boolean isInDeniedDuration = nowTime >= deniedStartTime && nowTime <= deniedEndTime;

        LogUtil.log("Interceptor.DeniedTime", "isForceAllow :" + requestForceAllow + ", isUserForceMark:" + userForceAllow + ", isInDeniedDuration:" + isInDeniedDuration + ", begin：" + deniedStartTime + ", end:" + deniedEndTime + ", curr:" + nowTime);
        if (!requestForceAllow && !userForceAllow && isInDeniedDuration) {
            CloudBaseResponse<String> deniedResponseBody = buildDeniedResponse();
            //重新构造一个 response返回回去
            Response deniedReturnResponse = buildCachedResponse(originalRequest, deniedResponseBody);
            LogUtil.log("Interceptor.DeniedTime", "intercept !!!!!!!!! :" + deniedResponseBody.toString());
            return deniedReturnResponse;
        } else {
            LogUtil.log("Interceptor.DeniedTime", "not intercept");
            return chain.proceed(originalRequest);
        }
    }
}
