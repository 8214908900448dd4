/*
 * Retries requests annotated with CloudRetry when a call throws an exception that the annotation's
 * retry types accept. A response with any status code is never retried, and a non-2xx one is
 * handed back as it is. Retries run on the calling thread: before each new proceed it sleeps
 * retryInterval milliseconds, for up to maxRetryCount extra attempts. The chain receives the last
 * response, or the last failure when every attempt threw.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import com.heytap.cloudkit.libcommon.netrequest.CloudNetworkException;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudRetry;

import logging.LogUtil;
import app.util.AnnotationUtil;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InterruptedIOException;

public class HttpRetryInterceptor implements Interceptor {

    private static final String FILE_TAG = "Interceptor.HttpRetry";

    /**
     * Only the type "1" enables retrying, and it defers to
     * CloudNetworkException.isNetworkException. The first "1" found decides, so types {"2"} never
     * retry.
     */
    public final boolean shouldRetry(CloudRetry cloudRetry, Exception exception) {
        String[] types = cloudRetry.retryTypes();
        for (String type : types) {
            if (type.equals("1")) {
                return CloudNetworkException.isNetworkException(exception);
            }
        }
        return false;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        CloudRetry cloudRetry = AnnotationUtil.getAnnotation(originRequest, CloudRetry.class);
        if (cloudRetry == null) { //not set CloudRetry
            return chain.proceed(originRequest);
        }
        boolean needRetry;
        Response originalResponse = null;
        Exception failure = null;
        try {
            originalResponse = chain.proceed(originRequest);
            if (originalResponse.isSuccessful()) {
                return originalResponse;
            }
            // A non-2xx response skips the retry loop and is returned unchanged at the end.
            needRetry = false;
        } catch (Exception e) {
            needRetry = shouldRetry(cloudRetry, e);
            if (!needRetry) {
                throw e;
            }
            failure = e;
        }
        //retry
        if (needRetry) {
            // Example: maxRetryCount 3 and interval 500 give at most 4 attempts and 1.5 s of
            // sleeping. The loop ends at the first attempt that returns any response. A count of 0
            // or less skips it, and the first failure is thrown below.
            for (int retryNum = 1; needRetry && retryNum <= cloudRetry.maxRetryCount(); retryNum++) {
                try {
                    String retryMsg = "mRetryInterval:" + cloudRetry.retryInterval() + " retryNum:" + retryNum;
                    LogUtil.info(FILE_TAG, "intercept wait for try " + retryMsg);
                    Thread.sleep(cloudRetry.retryInterval());
                    LogUtil.info(FILE_TAG, "intercept try " + retryMsg);
                    originalResponse = chain.proceed(originRequest);
                    //request success. break this
                    needRetry = false;
                } catch (InterruptedException e) {
                    LogUtil.error(FILE_TAG, "intercept retry interruptedException retryNum:" + retryNum + " " + e.getMessage());
                    // Restores the interrupt flag before converting to InterruptedIOException,
                    // which fits the IOException contract of intercept.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("retry interrupted");
                } catch (Exception e) {
                    LogUtil.error(FILE_TAG, "intercept retry exception retryNum:" + retryNum + " " + e.getMessage());
                    failure = e;
                    needRetry = shouldRetry(cloudRetry, e);
                    if (!needRetry) {
                        throw e;
                    }
                }
            }
        }
        // every retry failed: hand okhttp the last failure, never a null response
        if (originalResponse == null) {
            // A non-IO exception is wrapped so that only an IOException leaves this method.
            throw failure instanceof IOException ? (IOException) failure : new IOException(failure);
        }
        return originalResponse;
    }
}
