/*
 * Stops every request while the server config has temporaryShutDown set. Instead of calling
 * proceed, it returns a locally built 200 response whose envelope carries the client shutdown code
 * and a fixed message, so callers see a business error with no network traffic. A missing server
 * config counts as not shut down.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;

import config.CloudConfigHolder;
import logging.LogUtil;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 动态控制云服的开and关
 */
public class ShutDownInterceptor extends OosDownloadInterceptor {

    /**
     * 临时关闭云端
     */
    public final CloudBaseResponse<String> temporaryShutDownResponse() {
        // data is null, so Gson's default settings leave the "data" field out of the JSON written
        // by buildCachedResponse.
        CloudBaseResponse<String> baseResponse = new CloudBaseResponse<>();
        baseResponse.code = CloudHttpStatusCode.BizFocusServerCode.HTTP_CLIENT_CLOUD_SHUT_DOWN;
        baseResponse.data = null;
        baseResponse.errmsg = "Server cloud config temporary shutdown!!!";
        return baseResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CloudServerConfig cloudServerConfig = CloudConfigHolder.getServerConfig();
        // The flag is read on every call, so turning it on or off in the config takes effect from
        // the next request.
        if (cloudServerConfig == null || !cloudServerConfig.temporaryShutDown) {
            LogUtil.info("Interceptor.shutDown", "not intercept, serer Config:" + (cloudServerConfig == null ? null : Boolean.FALSE));
            return chain.proceed(request);
        }
        LogUtil.info("Interceptor.shutDown", "intercept!!!");
        CloudBaseResponse<String> baseResponse = temporaryShutDownResponse();
        return buildCachedResponse(request, baseResponse);
    }
}
