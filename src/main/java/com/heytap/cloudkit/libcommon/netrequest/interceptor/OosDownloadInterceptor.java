/*
 * Base for interceptors that answer a call locally. buildCachedResponse turns an object into a 200
 * JSON response without any network traffic. The two helpers read the CloudForceAllow and
 * CloudNotInit annotation values. It inherits gson and the pass-through intercept from
 * PreParseInterceptor.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import android.util.Base64;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudForceAllow;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNotInit;

import app.util.AnnotationUtil;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OosDownloadInterceptor extends PreParseInterceptor {

    public final String downloadHeaderName = "CLOUD-KIT-OOS-DOWNLOAD";
    public final MediaType mediaTypeJson = MediaType.parse("application/json; charset=UTF-8");

    /**
     * The same JSON goes out twice: as the body, and Base64-encoded in the CLOUD-KIT-OOS-DOWNLOAD
     * header. preParseResponse reads that header first. An empty message is set because OkHttp's
     * Response.Builder needs a non-null one.
     */
    public Response buildCachedResponse(Request originRequest, Object object) {
        String responseJson = gson.toJson(object);
        String descriptorBase64 = new String(Base64.encode(responseJson.getBytes(), Base64.NO_WRAP));
        ResponseBody body = ResponseBody.create(mediaTypeJson, responseJson);
        return new Response.Builder()
                .body(body)
                .request(originRequest)
                .header(downloadHeaderName, descriptorBase64)
                .protocol(Protocol.HTTP_1_1).code(200)
                .message("")
                .build();
    }

    /**
     * 判断是否是允许的请求
     */
    public boolean isForceAllow(Request request) {
        // Without the annotation this is false. It reads only the annotation and ignores the
        // global flag in CloudHeaderInterceptor.
        boolean forceAllow = false;
        CloudForceAllow allow = AnnotationUtil.getAnnotation(request, CloudForceAllow.class);
        if (allow != null) {
            forceAllow = allow.value();
        }
        return forceAllow;
    }


    /**
     * 是否需要初始化
     */
    public boolean isNotInit(Request request) {
        // False unless the request carries CloudNotInit with value true.
        boolean notInit = false;
        CloudNotInit cloudNotInit = AnnotationUtil.getAnnotation(request, CloudNotInit.class);
        if (cloudNotInit != null) {
            notInit = cloudNotInit.value();
        }
        return notInit;
    }
}
