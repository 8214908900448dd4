/*
 * Recovers from an uninitialized-client reply (body code HTTP_UNINIT_CLOUD on an HTTP 200) by
 * running a single synchronous init call and replaying the waiting requests. The first thread to
 * see the code wins a compare-and-set on refreshing and sends the init. Others that see it
 * meanwhile register a RefreshListener and block on a latch. The winner stores the result in
 * initSucceeded, clears refreshing, then notifies listeners. Each thread then either retries once
 * with freshly signed headers or returns a locally built failure response carrying the last init
 * body.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

import android.text.TextUtils;

import logging.LogUtil;
import netinit.CloudRetrofitWrapper;
import netservice.CloudServiceFactory;
import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理Refresh和Init拦截器逻辑
 */
public class RefreshInitInterceptor extends OosDownloadInterceptor {
    /**
     * A copy-on-write list, so listeners that remove themselves inside notifyRefreshListeners'
     * loop do not disturb it; the loop runs over a snapshot.
     */
    public static List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();//记录当前所有在同步等待 init/refresh结果的请求
    /**
     * Only the thread whose compareAndSet flips this from false to true sends the init; it is set
     * back to false after each attempt whatever the outcome.
     */
    public static volatile AtomicBoolean refreshing = new AtomicBoolean(false);//记录当前是否有正在重新 init/refresh的请求在执行中，true-有，false-无
    /**
     * Holds the outcome of the latest init attempt and is read both by the thread that sent it and
     * by the waiters.
     */
    public static volatile AtomicBoolean initSucceeded = new AtomicBoolean(false);//记录当前init/refresh请求是否成功，true-成功，false—失败
    /**
     * Static and not volatile; passed to requestInit as the host for the init call.
     */
    public static String initHost = null;//执行init请求时使用的host

    public static List getRefreshListeners() {
        return refreshListeners;
    }

    /**
     * Blocks until called back or 20 seconds pass, whichever comes first, and returns at once when
     * the init has already ended. A timeout returns without throwing, and the caller then reads
     * initSucceeded; an interrupt ends the call.
     */
    private void awaitRefresh() throws InterruptedIOException {
        try {
            LogUtil.log("Interceptor.Code428", Thread.currentThread() + " prepare to wait");
            // The listener is added before refreshing is checked, so a notification arriving
            // between the check and the wait is not lost: the latch is already counted down and
            // await returns at once.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            refreshListeners.add(new RefreshListener() {
                @Override
                public void onRefreshed(boolean isInitSuccess) {
                    LogUtil.log("Interceptor.Code428", Thread.currentThread() + "other request, in callback to countdown: " + isInitSuccess);
                    getRefreshListeners().remove(this);
                    countDownLatch.countDown();
                }
            });
            // Refresh has already ended, so initSucceeded holds that round's result and there is
            // nothing to wait for.
            if (!refreshing.get()) {
                return;
            }
            // Whether the latch opened or timed out is not used; callers decide from
            // initSucceeded.
            countDownLatch.await(20L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and rethrows as InterruptedIOException so it leaves
            // intercept as an IOException.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted while waiting for init");
        }
    }

    private CloudBaseResponse<String> buildErrorResponse(int code) {
        CloudBaseResponse<String> errorResponse = new CloudBaseResponse<>();
        errorResponse.code = code;
        errorResponse.data = null;
        errorResponse.errmsg = "init failed, client denied, code: " + code;
        return errorResponse;
    }

    private Request addRefreshHeaders(Request request) {
        // One timestamp feeds both the header and the signature so they match; the signature is
        // computed over the request as passed in, before these headers are set, and header()
        // replaces any existing values.
        String timeStamp = String.valueOf(CloudTimeUtil.getCurrentTime());
        return request.newBuilder()
                .header("CLOUD-KIT-SCHR", CloudHeaderInterceptor.getSchrValue())
                .header("CLOUD-KIT-TIMESTAMP", timeStamp)
                .header("CLOUD-KIT-SIGN", CloudHeaderInterceptor.signRequest(request, CloudHeaderInterceptor.SIGN_ALGORITHM_HMAC, timeStamp))
                .build();
    }

    /**
     * Instance field overwritten by each init attempt; failure responses reuse its body, so
     * waiters read the value held by the same interceptor instance.
     */
    public retrofit2.Response<CloudBaseResponse<String>> initResponse = null;//保存最近一次 init请求的 response

    /**
     * Success needs all of these: a non-null initResponse, initResponse.code() equal to HTTP_OK, and
     * a non-null body with code 200 and non-empty data.
     */
    private boolean sendInitRequest() {
        //使用同步请求
        initResponse = CloudRetrofitWrapper.requestInit("Interceptor.Code428", CloudServiceFactory.create(CloudCommonService.class), initHost);
        if (initResponse != null && HttpURLConnection.HTTP_OK == initResponse.code()) {//http返回200
            CloudBaseResponse<String> response = initResponse.body();
            if (response != null && CloudHttpStatusCode.HTTP_OK == response.code &&
                    !TextUtils.isEmpty(response.data)) {
                LogUtil.log("Interceptor.Code428", "sendInitRequestsucess");
                return true;
            }
        }
        LogUtil.log("Interceptor.Code428", "sendInitRequest result:" + false);
        return false;
    }

    /**
     * 保存执行init请求时使用的host
     */
    public static void setInitHost(String host) {
        initHost = host;
    }

    /**
     * 通知所有等待refresh的请求，refresh结束
     *
     * @param success true-刷新init成功，false-刷新init失败
     */
    private void notifyRefreshListeners(boolean success) {
        try {
            // A listener that throws ends the loop; the exception is logged and not rethrown, and
            // the listeners after it are not called back.
            for (RefreshListener listener : refreshListeners) {
                listener.onRefreshed(success);
            }
        } catch (Throwable throwable) {
            LogUtil.logError("Interceptor.Code428", Thread.currentThread() + " triggerRefreshListener exception " + throwable.getMessage());
        }
    }


    public interface RefreshListener {
        void onRefreshed(boolean isInitSuccess);
    }

    public final boolean isRefreshNeeded(Request originalRequest, Response response) {
        //解析数据，判断server是否返回428
        CloudBaseResponse<Object> baseResponse = preParseResponse(originalRequest, response,
                new ObjectResponseType().getType());
        // Only the body code matters; a body that fails to parse means no refresh and is logged as
        // server code 0.
        if (baseResponse != null && CloudHttpStatusCode.HTTP_UNINIT_CLOUD == baseResponse.code) {
            return true;
        } else {
            int serverCode = baseResponse == null ? 0 : baseResponse.code;
            LogUtil.log("Interceptor.Code428", "not intercept " + Thread.currentThread() + ", ServerCode:" + serverCode);
            return false;
        }
    }


    /**
     * 1. 第一个进入Intercept的请求发现server返回428，去做 client init刷新请求。后面的其他请求发现server返回428，都进行同步等待。
     * 2. 其他请求最多同步等待20s，client init刷新请求拿到结果后会通知所有同步等待的请求，立刻取消阻塞。
     * 3. 取消阻塞之后，如果客户端init成功，所有请求会立刻发起重新请求。
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response = chain.proceed(originalRequest);

        // Responses whose HTTP status is not 200 pass through without parsing.
        if (HttpURLConnection.HTTP_OK != response.code()) {
            LogUtil.log("Interceptor.Code428", "not intercept, " + Thread.currentThread() + ", Code:" + response.code());
            return response;
        }

        //是否需要后续操作
        if (!isRefreshNeeded(originalRequest, response)) {
            return response;
        }

        /**
         * refresh 的同步队列中，只有一个地方 可以 触发 请求 init接口
         */
        if (refreshing.compareAndSet(false, true)) {    //第一个发现需要刷新的请求
            // Example: threads A and B both get the code; A wins the compareAndSet and sends init,
            // while B fails it and waits in awaitRefresh until A notifies or 20 seconds pass.
            LogUtil.log("Interceptor.Code428", Thread.currentThread() + ", isRefreshing:" + refreshing.get() + "   got refresh init");
            //同步请求，请求init接口
            boolean isInitSuccess = sendInitRequest();
            // Set before refreshing is cleared and waiters are notified, so woken waiters, and those
            // that find refreshing already cleared, read this round's result.
            initSucceeded.set(isInitSuccess);
            refreshing.set(false);//不管res如何，将refresh标志位置成false
            /**
             * 1.1 重新init成功，依次进行sign和重新请求，这里不做递归的refresh处理
             */
            if (initSucceeded.get()) {
                LogUtil.log("Interceptor.Code428", Thread.currentThread() + ", isInitSucess:" + initSucceeded);
                //需要带refresh头部
                Request newRequest = addRefreshHeaders(originalRequest);
                // The original response is closed before the retry so its connection is released.
                response.close();
                //触发所有在阻塞的请求
                notifyRefreshListeners(true);
                // The retried response is returned as is, even if it again carries the
                // uninitialized code.
                return chain.proceed(newRequest);
            }

            /**
             * 1.2 重新init失败，不做retry
             */
            else {
                LogUtil.log("Interceptor.Code428", Thread.currentThread() + ", isInitSucess:" + initSucceeded + ", intercept fail,response:" + initResponse);
                //触发所有在阻塞的请求
                notifyRefreshListeners(false);
                // With no init response or no parsed body (a non-200 init), a 428 body is built
                // locally. Otherwise the body of the last init response is returned to the caller.
                CloudBaseResponse<String> initResponseBody = buildErrorResponse(CloudHttpStatusCode.HTTP_UNINIT_CLOUD);   //init接口请求返回的错误的response，serverCode为428
                if (null != this.initResponse && null != initResponse.body()) {    //最近一次init接口请求返回的结果
                    initResponseBody = initResponse.body();
                }
                //重新构造一个 response返回回去
                Response initFailResponse = buildCachedResponse(originalRequest, initResponseBody);
                // The failed attempt's body goes back wrapped by buildCachedResponse, so callers
                // see the init call's body in place of the original reply.
                response.close();
                return initFailResponse;
            }
        }
        /**
         * refresh的同步队列还有其他请求
         */
        else {
            /**
             * 1-其他请求同步等待refresh结果
             */
            awaitRefresh();
            // Reached on notification, on timeout, or at once if refreshing had already ended; the
            // decision below reads whatever initSucceeded holds at this point, which after a
            // timeout is the previous round's value.
            LogUtil.log("Interceptor.Code428", Thread.currentThread() + "other request, after await, waitsize: " + refreshListeners.size() + ", isInitSucess: " + initSucceeded.get());
            /**
             * 2.1-其他请求等待的结果是 init成功，带refresh头部重新请求一次
             */
            if (initSucceeded.get()) {
                LogUtil.log("Interceptor.Code428", Thread.currentThread() + "other request retry same request");
                //需要带refresh头部
                Request newRequest = addRefreshHeaders(originalRequest);
                response.close();
                // Waiters also retry only once, with freshly signed headers.
                return chain.proceed(newRequest);
            }
            /**
             * 2.2-其他请求等待的结果是 init失败
             */
            else {
                LogUtil.log("Interceptor.Code428", Thread.currentThread() + "other request init failed, not retry, return initResponse:" + initResponse);
                //构造 428-init 失败的错误返回结果
                CloudBaseResponse<String> initResponseBody = buildErrorResponse(CloudHttpStatusCode.HTTP_UNINIT_CLOUD);   //init接口请求返回的错误的response，serverCode为428
                // Reads this instance's initResponse; when it has no body, the locally built
                // uninitialized error is used.
                if (null != initResponse && null != initResponse.body()) { //最近一次init接口请求返回的结果
                    initResponseBody = initResponse.body();
                }
                //重新构造一个 response返回回去
                Response initFailResponse = buildCachedResponse(originalRequest, initResponseBody);
                response.close();
                return initFailResponse;
            }
        }
    }
}
