/*
 * Stamps every outgoing request with a fixed set of CLOUD-KIT-* headers (device, ROM, app,
 * identity, token, timing and process state) plus an HMAC-SHA1 signature. intercept drives
 * everything: it takes one timestamp and gives that same value to the CLOUD-KIT-TIMESTAMP header
 * and to signRequest. signRequest hashes the body with calculateBodyMd5, builds a sorted parameter
 * string and passes it to hmacSha1Encrypt. The static fields schrValue, procState, forceAllow and
 * initTime are shared by the whole process, set through the setters and read on each call, so a
 * change only reaches requests intercepted after it. The original request is left as it is, and a
 * rebuilt copy goes down the chain.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import android.content.Context;
import android.util.Base64;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudForceAllow;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNeedEncrypt;
import com.heytap.cloudkit.libcommon.netrequest.bean.ICloudRequestBody;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;

import token.TokenManager;
import config.CloudConfigHolder;
import stdid.StdIdUtil;
import logging.LogUtil;
import io.LimitedBufferSink;
import app.util.AnnotationUtil;
import app.util.Md5Util;
import app.util.NetworkUtil;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求添加必要header的拦截器
 */
public class CloudHeaderInterceptor implements Interceptor {
    private static final String FILE_TAG = "Interceptor.CloudHeader";

    //签名算法
    static final String SIGN_ALGORITHM_HMAC = "HMAC1_SK";
    /**
     * Holds the application context taken in the constructor, so the interceptor never keeps a
     * short-lived context such as an Activity.
     */
    public Context context;
    /**
     * Sent as CLOUD-KIT-SCHR. It is volatile so a value set on one thread is seen by network
     * threads, and it stays empty until setSchrValue is called.
     */
    public volatile static String schrValue = "";
    /**
     * Written by setProcState and sent as a decimal string in CLOUD-KIT-PROCSTATE; it is 0 until
     * first set.
     */
    public static int procState;
    /**
     * Global override: while true, every request reports CLOUD-KIT-FORCE-ALLOW true, even without
     * a CloudForceAllow annotation.
     */
    public volatile static boolean forceAllow;
    /**
     * Sent as CLOUD-KIT-INIT-TIME, and stays 0 until setInitTime is called.
     */
    public static long initTime = 0L;

    public CloudHeaderInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Hashes only the bytes that body.writeTo leaves in a LimitedBufferSink built with 1024, and
     * returns them as MD5 hex. A null body or a failed write returns an empty string, and the
     * signature then covers "requestBody=" with no value.
     */
    public static String calculateBodyMd5(RequestBody body) {
        if (body instanceof ICloudRequestBody) {
            ICloudRequestBody requestBody = (ICloudRequestBody) body;
            //写入requestBody数据到md5
            requestBody.setWriteForHead(true);
            // These head-writing flags are set only around the writeTo below, and the flag is
            // cleared again right after it.
            requestBody.setWriteLengthForHead(1024);
        }
        byte[] bytes = null;
        if (body != null) {
            try {
                LimitedBufferSink buffer = new LimitedBufferSink(1024);
                body.writeTo(buffer);
                bytes = buffer.getBuffer().readByteArray();
                buffer.close();
            } catch (IOException e) {
                LogUtil.error(FILE_TAG, "calculateBodyMd5 Exception " + e.getMessage());
            }
        }
        // Cleared even when writeTo threw, because the catch above swallows the exception, so the
        // flag set above never outlives this call.
        if (body instanceof ICloudRequestBody) {
            ((ICloudRequestBody) body).setWriteForHead(false);
        }
        if (bytes != null) {
            String md5 = Md5Util.md5Hex(bytes);
            LogUtil.info(FILE_TAG, "calculate  bytes.length:" + bytes.length + ", md5:" + md5);
            return md5;
        }
        LogUtil.error(FILE_TAG, "calculateBodyMd5 readByteArray empty");
        return "";
    }

    public static long getInitTime() {
        return initTime;
    }

    /**
     * sign = HmacSHA1((appId=xxxxx&appPkgId=xxxxx&signAlgorithm=xxxxx&resourceId=xxxxx&requestBody=xxxxx&requestTime=xxxxx)[ + appKey], secretKey)
     */
    public static String signRequest(Request request, String signAlgorithm, String ts) {
        // resourceId is the second path segment: a path /a/sync/query gives segments [a, sync,
        // query] and resourceId "sync". With fewer than two segments the CLOUD-KIT-SIGN header is
        // sent empty.
        List<String> pathList = request.url().pathSegments();

        if (pathList.size() < 2) {
            LogUtil.warn(FILE_TAG, "singStr is empty ! pathSegments < 2");
            return "";
        }
        String resourceId = pathList.get(1);

        String secretKey = CloudConfigHolder.getAppConfig().getAppSecretKey();
        String appId = CloudConfigHolder.getAppConfig().getAppId();
        String appPkgId = CloudConfigHolder.getAppConfig().getAppPkgId();

        String bodyMd5 = calculateBodyMd5(request.body());
        // TreeMap sorts by key, so the signed string is always
        // appId=…&appPkgId=…&requestBody=…&requestTime=…&resourceId=…&signAlgorithm=…, whatever
        // order the puts use or the Javadoc shows.
        TreeMap<String, String> param = new TreeMap<>();
        param.put("appId", appId);
        param.put("appPkgId", appPkgId);
        param.put("signAlgorithm", signAlgorithm);
        param.put("resourceId", resourceId);
        param.put("requestBody", bodyMd5);
        param.put("requestTime", ts);

        // A null value drops its whole key=value pair, while an empty string is kept as "key=".
        String signStr = param.entrySet().stream()
                .filter(e -> e.getValue() != null)
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));

        // The app key is appended with no separator, and only when the algorithm matches HMAC1_SK
        // ignoring case. intercept always passes that constant, so on that path it is always
        // appended.
        if (SIGN_ALGORITHM_HMAC.equalsIgnoreCase(signAlgorithm)) {
            signStr += CloudConfigHolder.getAppConfig().getAppKey();
        }
        return hmacSha1Encrypt(signStr, secretKey);
    }

    public static String getSchrValue() {
        return schrValue;
    }

    /**
     * Uses the UTF-8 bytes of encryptKey as the HmacSHA1 key and returns the 20-byte MAC as Base64
     * without line wrapping, which is 28 characters. Any exception is logged and yields "", and
     * that is then sent as CLOUD-KIT-SIGN.
     */
    public static String hmacSha1Encrypt(String encryptText, String encryptKey) {
        String result = "";
        try {
            byte[] data = encryptKey.getBytes(StandardCharsets.UTF_8);
            SecretKey secretKey = new SecretKeySpec(data, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            byte[] signData = mac.doFinal(encryptText.getBytes(StandardCharsets.UTF_8));
            result = Base64.encodeToString(signData, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.error(FILE_TAG, "hmacSHA1Encrypt Exception " + e.getMessage());
        }
        return result;
    }

    public static boolean isForceAllow() {
        return forceAllow;
    }

    public static void setProcState(int procState) {
        CloudHeaderInterceptor.procState = procState;
    }

    public static void setInitTime(long initTime) {
        CloudHeaderInterceptor.initTime = initTime;
    }

    public static void setForceAllow(boolean forceAllow) {
        CloudHeaderInterceptor.forceAllow = forceAllow;
    }

    public static void setSchrValue(String schrValue) {
        CloudHeaderInterceptor.schrValue = schrValue;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originReq = chain.request();
        Request.Builder requestBuilder = originReq.newBuilder();
        // The timestamp is read once so that the CLOUD-KIT-TIMESTAMP header and the signed
        // requestTime hold the same value; two clock reads could differ.
        String ts = String.valueOf(CloudTimeUtil.getCurrentTime());
        //加密的拦截器，加密请求
        CloudNeedEncrypt needEncrypt = AnnotationUtil.getAnnotation(originReq, CloudNeedEncrypt.class);
        //强制允许请求
        CloudForceAllow forceAllow = AnnotationUtil.getAnnotation(originReq, CloudForceAllow.class);
        String version = (needEncrypt != null) ? needEncrypt.version() : "v1";//默认加密的version =v1
        // True if the annotation says true or the global flag is set. An annotation with value
        // false cannot override a global true.
        boolean allow = (forceAllow != null && forceAllow.value()) || isForceAllow();

        // addHeader appends rather than replaces, and OkHttp rejects a null value, so every getter
        // below must return non-null for the request to be sent at all.
        requestBuilder.addHeader("CLOUD-KIT-OS-VERSION", CloudDeviceInfoUtil.getOsRomVersion());
        requestBuilder.addHeader("CLOUD-KIT-OTA-VERSION", CloudDeviceInfoUtil.getOsOtaVersion());
        requestBuilder.addHeader("CLOUD-KIT-INIT-TIME", "" + getInitTime());
        requestBuilder.addHeader("CLOUD-KIT-TIMESTAMP", ts);
        // A fresh random integer from 0 to 99999999, sent in decimal without padding.
        requestBuilder.addHeader("CLOUD-KIT-NONCE", String.valueOf(new SecureRandom().nextInt(100000000)));
        //cloud sdk 的版本
        requestBuilder.addHeader("CLOUD-KIT-VERSION", CloudDeviceInfoUtil.getCloudKitVersionName());
        //接入app 的版本
        requestBuilder.addHeader("CLOUD-KIT-APP-VERSIONNAME", CloudDeviceInfoUtil.getIntegrationAppVersionName(context));
        requestBuilder.addHeader("CLOUD-KIT-APP-VERSION", CloudDeviceInfoUtil.getIntegrationAppVersionCode(context));
        // Values that may hold non-ASCII text are percent-encoded as UTF-8, because OkHttp header
        // values only accept printable ASCII and tab.
        requestBuilder.addHeader("CLOUD-KIT-MODEL", URLEncoder.encode(CloudDeviceInfoUtil.getDeviceName(), StandardCharsets.UTF_8.name()));
        requestBuilder.addHeader("CLOUD-KIT-BUILD-MODEL", CloudDeviceInfoUtil.getDeviceModel());
        requestBuilder.addHeader("CLOUD-KIT-REGION", CloudDeviceInfoUtil.getDeviceRegionMark(context));
        requestBuilder.addHeader("CLOUD-KIT-BRAND", CloudDeviceInfoUtil.getDeviceBrand());
        requestBuilder.addHeader("CLOUD-KIT-LANGUAGE", CloudDeviceInfoUtil.getDeviceLocaleLanguage());
        requestBuilder.addHeader("CLOUD-KIT-LANGTAG", CloudDeviceInfoUtil.getDeviceLanguageTag());
        requestBuilder.addHeader("CLOUD-KIT-APP-PACKAGE", CloudDeviceInfoUtil.getIntegratedAppPackagename(context));
        requestBuilder.addHeader("CLOUD-KIT-STDID-GUID", StdIdUtil.getGuid(context));
        requestBuilder.addHeader("CLOUD-KIT-STDID-OUID", StdIdUtil.getOuid(context));
        requestBuilder.addHeader("CLOUD-KIT-STDID-DUID", StdIdUtil.getDuid(context));
        requestBuilder.addHeader("CLOUD-KIT-TOKEN", TokenManager.getInstance().getToken());
        requestBuilder.addHeader("CLOUD-KIT-SCHR", schrValue);

        requestBuilder.addHeader("CLOUD-KIT-APP-ID", CloudConfigHolder.getAppConfig().getAppId());
        requestBuilder.addHeader("CLOUD-KIT-APP-PKGID", CloudConfigHolder.getAppConfig().getAppPkgId());
        requestBuilder.addHeader("CLOUD-KIT-SIGN-ALGORITHM", SIGN_ALGORITHM_HMAC);
        // Signs originReq. The builder keeps the same body object, so the hashed bytes come from
        // the body that is forwarded.
        requestBuilder.addHeader("CLOUD-KIT-SIGN", signRequest(originReq, SIGN_ALGORITHM_HMAC, ts));

        requestBuilder.addHeader("CLOUD-KIT-ENVELOPE", version);//默认加密的version =v1
        requestBuilder.addHeader("CLOUD-KIT-FORCE-ALLOW", allow + "");

        requestBuilder.addHeader("CLOUD-KIT-ANDROID-OS", CloudDeviceInfoUtil.getAndroidVersion());
        requestBuilder.addHeader("CLOUD-KIT-NETSTATE", NetworkUtil.getNetworkState(CloudConfigHolder.getContext()) + "");
        requestBuilder.addHeader("CLOUD-KIT-PROCSTATE", procState + "");

        requestBuilder.addHeader("CLOUD-KIT-APP-NAME", URLEncoder.encode(CloudDeviceInfoUtil.getIntegratedAppName(context), StandardCharsets.UTF_8.name()));
        requestBuilder.addHeader("CLOUD-KIT-OTA-ROM-ID", URLEncoder.encode(CloudDeviceInfoUtil.getRomDisplayId(), StandardCharsets.UTF_8.name()));
        requestBuilder.addHeader("CLOUD-KIT-OTA-ROM-NAME", URLEncoder.encode(CloudDeviceInfoUtil.getRomDisplayOTA(), StandardCharsets.UTF_8.name()));
        return chain.proceed(requestBuilder.build());
    }
}
