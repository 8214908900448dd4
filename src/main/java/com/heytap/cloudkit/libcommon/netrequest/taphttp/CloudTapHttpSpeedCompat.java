/*
 * Controls the upload and download speed of the limited-I/O OkHttp client by calling its speed
 * dispatcher through reflection, so this code never names the dispatcher's type. Each public
 * operation first fetches the dispatcher from CloudHttpManager's limit-I/O client. When the client
 * or the dispatcher is null, the operation only logs and does nothing else. registerSpeedListener
 * wraps a CloudSpeedListener in a dynamic proxy that implements SpeedListener, and the proxy's
 * calls are routed by method name to the wrapped listener. One shared instance is held by a nested
 * holder class.
 */
package com.heytap.cloudkit.libcommon.netrequest.taphttp;

import http.CloudHttpManager;

import app.util.ReflectUtil;

import com.heytap.common.iinterface.SpeedListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import logging.LogUtil;

import androidx.annotation.Keep;

import okhttp3.OkHttpClient;

/**
 * Description   对下载上传速度流量控制单独抽离
 */
@Keep
public class CloudTapHttpSpeedCompat {

    private static final String TAG = "CloudTapHttpSpeedCompat";

    /**
     * Picks the callback by method name, and both callbacks unbox two double arguments, so
     * arguments of any other type would throw ClassCastException. Any other method name falls
     * through and null is returned.
     */
    private Object dispatchSpeedListener(final CloudSpeedListener cloudSpeedListener, Method method, Object[] args) {
        if ("downSpeedCallback".equals(method.getName())) {
            cloudSpeedListener.downSpeedCallback((double) args[0], (double) args[1]);
        } else if ("upSpeedCallback".equals(method.getName())) {
            cloudSpeedListener.upSpeedCallback((double) args[0], (double) args[1]);
        }

        return null;
    }

    /**
     * 获取下载 上传 流量控制单例
     */
    public static CloudTapHttpSpeedCompat getInstance() {
        // The holder class is initialized once, on the first getInstance call, so all callers
        // share the single instance it creates.
        return CloudTapHttpSpeedCompatHolder.cloudTapHttpSpeedCompat;
    }

    @Keep
    public static class CloudTapHttpSpeedCompatHolder {
        private static final CloudTapHttpSpeedCompat cloudTapHttpSpeedCompat = new CloudTapHttpSpeedCompat();

        private CloudTapHttpSpeedCompatHolder() {
        }
    }

    /**
     * 获取速率控制类对象
     */
    private Object getSpeedDispatcherInstance() {
        // The client and dispatcher are fetched anew on every call, and nothing in this class
        // caches them.
        OkHttpClient limitIOHttpClient = CloudHttpManager.getInstance().getLimitIoHttpClient();
        if (limitIOHttpClient == null) {
            LogUtil.warn(TAG, "getSpeedDispatcherInstance limitIOHttpClient null");
            return null;
        }

        // getSpeedDispatcher takes no parameters, hence the empty type array and the null argument
        // list.
        Object speedDispatcherObject = ReflectUtil.invokeMethod(limitIOHttpClient, "getSpeedDispatcher", new Class[]{}, null);
        if (speedDispatcherObject == null) {
            LogUtil.error(TAG, "getSpeedDispatcherInstance limitIOHttpClient.getSpeedDispatcher() == null");
            return null;
        }

        return speedDispatcherObject;
    }

    /**
     * Returns true only when a dispatcher exists and its registerSpeedListener returns
     * Boolean.TRUE. A missing dispatcher, a null result or any exception gives false, and
     * sampleRatio and unit are passed through unchanged.
     */
    public final boolean registerSpeedListener(final CloudSpeedListener cloudSpeedListener, int sampleRatio, TimeUnit unit) {

        try {
            // The lambda captures cloudSpeedListener, so the dispatcher reaches the caller's
            // listener only through this handler.
            InvocationHandler handler = (Object proxy, Method method, Object[] args) -> {
                LogUtil.debug(TAG, "invoke method:" + method);
                return dispatchSpeedListener(cloudSpeedListener, method, args);
            };

            // The proxy implements only SpeedListener and uses this class's loader. It is built
            // before the dispatcher is checked and goes unused when the dispatcher is null.
            Object proxy = Proxy.newProxyInstance(CloudTapHttpSpeedCompat.class.getClassLoader(), new Class[]{SpeedListener.class}, handler);

            Object speedDispatcherObject = getSpeedDispatcherInstance();

            if (speedDispatcherObject != null) {
                String methodName = "registerSpeedListener";

                // The parameter types must match the target signature exactly: primitive int, not
                // Integer. sampleRatio is boxed in args and unboxed by reflection.
                @SuppressWarnings({"rawtypes"}) Class[] argsOfClassType = new Class[]{SpeedListener.class, int.class, TimeUnit.class};
                Object[] args = new Object[]{proxy, sampleRatio, unit};
                Object result = ReflectUtil.invokeMethod(speedDispatcherObject, methodName, argsOfClassType, args);
                Boolean returnResult = null;
                if (result != null) {
                    // A non-Boolean result would throw ClassCastException here, which the catch
                    // below turns into a false return.
                    returnResult = (Boolean) result;
                }

                LogUtil.info(TAG, "registerSpeedListener returnResult:" + returnResult);

                return (returnResult != null && returnResult);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "exception " + e.getMessage());
        }

        return false;
    }

    /**
     * Calls the dispatcher's no-argument unregister, and nothing here records which listener was
     * registered.
     */
    public final void unregisterSpeedListener() {
        Object speedDispatcherObject = getSpeedDispatcherInstance();
        if (speedDispatcherObject != null) {
            String methodName = "unregisterSpeedListener";
            ReflectUtil.invokeMethod(speedDispatcherObject, methodName, new Class[]{}, null);
        }
    }

    /**
     * The lookup type must be primitive double to match the target method, while the value is
     * boxed in args. The call's result is ignored, and no dispatcher means no call.
     */
    public final void setDownSpeedLimit(double downSpeedLimit) {
        String methodName = "setDownSpeedLimit";
        @SuppressWarnings({"rawtypes"}) Class[] argsOfClassType = new Class[]{double.class};
        Object[] args = new Object[]{downSpeedLimit};

        Object speedDispatcherObject = getSpeedDispatcherInstance();
        if (speedDispatcherObject != null) {
            ReflectUtil.invokeMethod(speedDispatcherObject, methodName, argsOfClassType, args);
        }
    }

    /**
     * Same pattern as setDownSpeedLimit, applied to the upload direction.
     */
    public final void setUpSpeedLimit(double upSpeedLimit) {
        String methodName = "setUpSpeedLimit";
        @SuppressWarnings({"rawtypes"}) Class[] argsOfClassType = new Class[]{double.class};
        Object[] args = new Object[]{upSpeedLimit};

        Object speedDispatcherObject = getSpeedDispatcherInstance();
        if (speedDispatcherObject != null) {
            ReflectUtil.invokeMethod(speedDispatcherObject, methodName, argsOfClassType, args);
        }
    }

    /**
     * Upper bounds take a primitive long, unlike the double limits, so the type array must hold
     * long.class or the reflective lookup will not match.
     */
    public final void setDownSpeedUpperBound(long downSpeedUpperBound) {
        String methodName = "setDownSpeedUpperBound";
        @SuppressWarnings({"rawtypes"}) Class[] argsOfClassType = new Class[]{long.class};
        Object[] args = new Object[]{downSpeedUpperBound};

        Object speedDispatcherObject = getSpeedDispatcherInstance();
        if (speedDispatcherObject != null) {
            ReflectUtil.invokeMethod(speedDispatcherObject, methodName, argsOfClassType, args);
        }
    }

    /**
     * Same pattern as setDownSpeedUpperBound, applied to the upload direction.
     */
    public final void setUpSpeedUpperBound(long upSpeedUpperBound) {
        String methodName = "setUpSpeedUpperBound";
        @SuppressWarnings({"rawtypes"}) Class[] argsOfClassType = new Class[]{long.class};
        Object[] args = new Object[]{upSpeedUpperBound};

        Object speedDispatcherObject = getSpeedDispatcherInstance();
        if (speedDispatcherObject != null) {
            ReflectUtil.invokeMethod(speedDispatcherObject, methodName, argsOfClassType, args);
        }
    }
}
