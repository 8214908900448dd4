/*
 * Classifies a thrown exception into one of two CloudHttpProxy error codes. NETWORK_ERROR (-5)
 * covers connection, timeout, DNS, TLS and stream failures, and EXCEPTION (-4) covers everything
 * else. CloudHttpProxy.execute uses it to fill the code of a failed call, and isNetworkException
 * reuses the same rules as a yes-or-no test.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import logging.LogUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import androidx.annotation.Keep;

import okhttp3.internal.http2.StreamResetException;

/**
 * 网络请求异常
 */
@Keep
public class CloudNetworkException {

    private static final String TAG = "CloudNetworkException";

    /**
     * The checks run in order, and each match logs its own tag before returning. e must not be
     * null.
     */
    public static int doException(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            LogUtil.error(TAG, "--------->SocketTimeoutException");
            return CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError();
        } else if (e instanceof UnknownHostException) {
            LogUtil.error(TAG, "--------->UnknownHostException");
            return CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError();
        } else {
            // Message matching catches failures of any exception type by their text. "Broken pipe"
            // must start the message, while the other two phrases may appear anywhere. For
            // example, an IOException with message "unexpected end of stream on Connection{...}"
            // gives -5. A null message skips this test and falls through to the type checks.
            String msg = e.getMessage();
            if (null != msg &&
                    (msg.indexOf("Broken pipe") == 0 ||
                            msg.contains("Connection reset") ||
                            msg.contains("unexpected end of stream on Connection"))) {
                LogUtil.error(TAG, "--------->Broken pipe");
                return CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError();
            } else if (e instanceof ConnectException) {
                LogUtil.error(TAG, "--------->ConnectException");
                return CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError();
            } else if (e instanceof SSLException) {
                LogUtil.error(TAG, "--------->SSLException");
                return CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError();
            } else if (e instanceof StreamResetException) {
                LogUtil.error(TAG, "--------->StreamResetException");
                return CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError();
            } else if (e instanceof SocketException) {
                LogUtil.error(TAG, "--------->SocketException");
                return CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError();
            } else {
                // Any other exception gives -4; for example, an IllegalStateException with message
                // "x" ends here.
                LogUtil.error(TAG, "send exception msg: " + e.getMessage());
                return CloudHttpProxy.CloudProxyRspError.EXCEPTION.getError();
            }
        }
    }

    /**
     * True only when doException returns -5. Like doException, it also logs.
     */
    public static boolean isNetworkException(Exception e) {
        return doException(e) == CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError();
    }

}
