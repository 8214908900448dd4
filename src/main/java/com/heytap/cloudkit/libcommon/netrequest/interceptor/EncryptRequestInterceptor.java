package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import android.util.Base64;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNeedEncrypt;

import app.util.AesUtil;
import app.util.AnnotationUtil;
import app.util.HexUtil;
import app.util.RsaUtil;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;

/**
 * 加密的拦截器
 */
public class EncryptRequestInterceptor implements Interceptor {

    /**
     * 加密body中的数据
     */
    public final String encryptBody(RequestBody requestBody) {
        //v1 = RSA(aes key).RSA(aes iv).AES/CTR/NoPadding(body)
        byte[] kKey = AesUtil.aesKey;
        byte[] kIv = AesUtil.aesIv;
        try {
            C7.c_2 buffer = new C7.c_2();
            requestBody.writeTo(buffer);
            String body = buffer.V(StandardCharsets.UTF_8);
            buffer.close();
            byte[] pubKey = HexUtil.hexToBytes(RsaUtil.getPublicKey());
            String encryptKeyBase64 = Base64.encodeToString(RsaUtil.encrypt("RSA/NONE/OAEPPadding", kKey, pubKey), Base64.NO_WRAP);
            String encryptIvBase64 = Base64.encodeToString(RsaUtil.encrypt("RSA/NONE/OAEPPadding", kIv, pubKey), Base64.NO_WRAP);
            String metaEnData = AesUtil.encrypt("AES/CTR/NoPadding", body, kKey, kIv);
            String result = encryptKeyBase64 + "." + encryptIvBase64 + "." + metaEnData;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        Response originalResponse;
        CloudNeedEncrypt needEncrypt = AnnotationUtil.getAnnotation(originRequest, CloudNeedEncrypt.class);
        if (needEncrypt == null) {//不用加密
            originalResponse = chain.proceed(originRequest);
            return originalResponse;
        }
        Request newReq;
        G7.f_2 cloudKitGet = AnnotationUtil.getAnnotation(originRequest, G7.f_2.class);
        Annotation method = null;
        if (cloudKitGet != null) {
            method = cloudKitGet;
        } else {
            method = AnnotationUtil.getAnnotation(originRequest, G7.o_2.class);
        }
        if (method == null) {
            originalResponse = chain.proceed(originRequest);
            return originalResponse;
        }
        if (method instanceof G7.f_2) {
            Request request = originRequest.newBuilder().d().build();
            newReq = request;
        } else if (method instanceof G7.o_2) {
            RequestBody originBody = originRequest.body();
            if (originBody != null) {
                RequestBody newBody = RequestBody.create(MediaType.g("application/json; charset=UTF-8"), encryptBody(originRequest.body()));
                Request request = originRequest.newBuilder().j(newBody).build();
                newReq = request;
            } else {
                newReq = originRequest;
            }
        } else {
            newReq = originRequest;
        }
        originalResponse = chain.proceed(newReq);
        return originalResponse;
    }
}
