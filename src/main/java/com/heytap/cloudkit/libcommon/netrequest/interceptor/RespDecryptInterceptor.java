/*
 * Decrypts replies to requests annotated with CloudNeedEncrypt. After a successful status, it
 * reads the whole body as a string and decrypts it with AES/CTR. It uses the key and IV tagged on
 * the request, or the static aesKey and aesIv when there is no tag. It then swaps in the plain
 * text as a JSON body.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNeedEncrypt;

import app.util.AesUtil;
import app.util.AnnotationUtil;
import logging.LogUtil;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class RespDecryptInterceptor implements Interceptor {

    /**
     * Both are read from AesUtil when this class is initialised, and are used only for requests
     * that carry no key/IV tag.
     */
    public static byte[] aesKey = AesUtil.aesKey;
    public static byte[] aesIv = AesUtil.aesIv;
    public final String cipherTransformation = "AES/CTR/NoPadding";
    public final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        //判断是否标注了解密注解，没有就不解密了直接返回
        CloudNeedEncrypt needEncrypt = AnnotationUtil.getAnnotation(request, CloudNeedEncrypt.class);
        if (needEncrypt == null) {
            //不用解密
            return response;
        }
        // only a success answer is sealed, except 222 (illegal public key); error answers pass unchanged
        if (response.isSuccessful() && CloudHttpStatusCode.HTTP_ILLEGAL_PUBLIC_KEY != response.code()) {
            // the key and IV that EncryptRequestInterceptor sealed this call's body with; a call with no body sent none
            byte[][] keyIv = request.tag(byte[][].class);
            // string() reads the original body to the end and closes it, so the response must be
            // rebuilt with a new body before it is passed on.
            String decryptedBody = AesUtil.decrypt(cipherTransformation, response.body().string(),
                    keyIv != null ? keyIv[0] : aesKey, keyIv != null ? keyIv[1] : aesIv);
            // An empty result is only logged, and the empty body is still passed on as the new
            // body.
            if (TextUtils.isEmpty(decryptedBody)) {
                LogUtil.error("Interceptor.RespDecrypt", "intercept decryptedBody is empty");
            }
            ResponseBody newBody = ResponseBody.create(jsonMediaType, decryptedBody);
            return response.newBuilder().body(newBody).build();
        }
        return response;
    }
}
