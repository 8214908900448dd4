/*
 * Encrypts the JSON body of POST requests annotated with CloudNeedEncrypt. A fresh random AES key
 * and IV seal the body with AES/CTR, and both are RSA-OAEP encrypted with the hex public key from
 * RsaUtil. The key and IV pair is stored as a byte[][] tag on the new request, so
 * RespDecryptInterceptor can read it back for the reply. Unannotated requests, requests with
 * neither a GET nor a POST annotation, and POSTs without a body pass through unchanged.
 */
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
import okio.Buffer;
import retrofit2.http.GET;
import retrofit2.http.POST;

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
    public final String encryptBody(RequestBody requestBody, byte[] aesKey, byte[] aesIv) throws IOException {
        //v1 = RSA(aes key).RSA(aes iv).AES/CTR/NoPadding(body)
        try {
            // Reads the whole body into memory as UTF-8 text and returns three parts joined by
            // dots: the Base64 RSA-encrypted key, the Base64 RSA-encrypted IV, and the AES output
            // for the body. Any failure is rethrown as an IOException, so OkHttp reports it as a
            // failed call.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            String body = buffer.readString(StandardCharsets.UTF_8);
            buffer.close();
            byte[] pubKey = HexUtil.hexToBytes(RsaUtil.getPublicKey());
            String encryptKeyBase64 = Base64.encodeToString(RsaUtil.encrypt("RSA/NONE/OAEPPadding", aesKey, pubKey), Base64.NO_WRAP);
            String encryptIvBase64 = Base64.encodeToString(RsaUtil.encrypt("RSA/NONE/OAEPPadding", aesIv, pubKey), Base64.NO_WRAP);
            String encryptedBody = AesUtil.encrypt("AES/CTR/NoPadding", body, aesKey, aesIv);
            return encryptKeyBase64 + "." + encryptIvBase64 + "." + encryptedBody;
        } catch (Exception e) {
            throw new IOException("encrypt body failed", e);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        CloudNeedEncrypt needEncrypt = AnnotationUtil.getAnnotation(originRequest, CloudNeedEncrypt.class);
        if (needEncrypt == null) {//不用加密
            return chain.proceed(originRequest);
        }
        Request newReq;
        GET cloudKitGet = AnnotationUtil.getAnnotation(originRequest, GET.class);
        Annotation method = null;
        if (cloudKitGet != null) {
            method = cloudKitGet;
        } else {
            method = AnnotationUtil.getAnnotation(originRequest, POST.class);
        }
        if (method == null) {
            return chain.proceed(originRequest);
        }
        if (method instanceof GET) {
            // Nothing is encrypted for a GET: get() only rebuilds the method, and no key/IV tag is
            // attached.
            newReq = originRequest.newBuilder().get().build();
        } else if (method instanceof POST) {
            RequestBody originBody = originRequest.body();
            if (originBody != null) {
                // a fresh key and IV per call; the answer is sealed with them (RespDecryptInterceptor)
                byte[][] keyIv = {AesUtil.randomBytes(), AesUtil.randomBytes()};
                // The new body is always typed as JSON UTF-8, whatever the original media type
                // was.
                RequestBody newBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), encryptBody(originRequest.body(), keyIv[0], keyIv[1]));
                // The tag key must stay byte[][].class, because RespDecryptInterceptor looks the
                // pair up with request.tag(byte[][].class).
                newReq = originRequest.newBuilder().post(newBody).tag(byte[][].class, keyIv).build();
            } else {
                newReq = originRequest;
            }
        } else {
            newReq = originRequest;
        }
        return chain.proceed(newReq);
    }
}
