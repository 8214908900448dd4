/*
 * Builds an HTTP client configuration object by reflection. It creates a HeyConfig builder by
 * class name, sets an app id and an HTTP DNS config built from device info, picks a test or
 * release environment and log level from CloudConfig, and then calls the builder's build with the
 * stored Context. with creates a fresh instance on each call, and build can run more than once on
 * it. The result is returned as a plain Object. build returns null early when the builder cannot
 * be created or when no LEVEL_NONE log level is found.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import logging.LogUtil;

import app.util.ReflectUtil;

import android.content.Context;

import com.heytap.cloudkit.libcommon.config.CloudConfig;
import com.heytap.cloudkit.libcommon.config.CloudEnv;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;
import com.heytap.common.LogLevel;
import com.heytap.httpdns.env.ApiEnv;
import com.heytap.httpdns.env.HttpDnsConfig;

import config.CloudConfigHolder;

import androidx.annotation.Keep;

@Keep
public class TapHttpControl {

    /**
     * Used for device-info lookups and passed to the builder's build, so this object keeps the
     * Context for as long as it lives.
     */
    private final Context context;

    private static final String TAG = "TapHttpControl";

    private TapHttpControl(Context context) {
        this.context = context;
    }

    /**
     * Passed unchanged to the builder's setAppId on every build.
     */
    private String productId = "YOUR_TAPHTTP_APP_ID";

    /**
     * Release settings are chosen only when a config exists and its env is RELEASE. A null config
     * or any other env gets the test environment with the debug log level. Each reflective call
     * takes its parameter type from the argument's runtime class, so the argument passed must be
     * non-null.
     */
    private void setEnv(CloudConfig config, Object okBuilder, Object testEnv, Object releaseEnv, Object logLevelTest, Object logLevelNone) {
        if (config != null && config.getEnv() == CloudEnv.RELEASE) {
            //线上环境
            ReflectUtil.invokeMethod(okBuilder, "setEnv", new Class[]{releaseEnv.getClass()}, new Object[]{releaseEnv});
            ReflectUtil.invokeMethod(okBuilder, "setLogLevel", new Class[]{logLevelNone.getClass()}, new Object[]{logLevelNone});
        } else {
            //测试环境
            ReflectUtil.invokeMethod(okBuilder, "setEnv", new Class[]{testEnv.getClass()}, new Object[]{testEnv});
            ReflectUtil.invokeMethod(okBuilder, "setLogLevel", new Class[]{logLevelTest.getClass()}, new Object[]{logLevelTest});
        }
    }

    /**
     * Each call returns a new TapHttpControl holding the given Context; nothing is cached between
     * calls.
     */
    @Keep
    public static TapHttpControl with(Context context) {
        return new TapHttpControl(context);
    }

    public Object build() {
        // Null parameter types and null arguments ask for the no-argument constructor. A null
        // result ends build early with null.
        Object holyThorBuilder = ReflectUtil.newInstance(
                "com.heytap.okhttp.extension.HeyConfig$Builder",
                null,
                null
        );
        if (holyThorBuilder == null) {
            return null;
        }
        ReflectUtil.invokeMethod(holyThorBuilder,"setAppId",new Class[]{String.class},new String[]{productId});

        CloudConfig config = CloudConfigHolder.getConfig();
        try {
            String appVersionCode = CloudDeviceInfoUtil.getIntegrationAppVersionCode(context);
            // The region mark is upper-cased before use; for example, a mark of "in" is passed as
            // "IN".
            String regionMark = CloudDeviceInfoUtil.getDeviceRegionMark(context).toUpperCase();
            boolean isCN = CloudDeviceInfoUtil.isCN();
            // isCN fills both boolean parameters of the four-argument constructor, in the order
            // isCN, region mark, app version, isCN.
            Object httpDnsConfig = ReflectUtil.newInstance(
                    "com.heytap.httpdns.env.HttpDnsConfig",
                    new Class[]{boolean.class, String.class, String.class, boolean.class},
                    new Object[]{
                            isCN,
                            regionMark,
                            appVersionCode,
                            isCN
                    }
            );
            ReflectUtil.invokeMethod(holyThorBuilder, "useHttpDns", new Class[]{HttpDnsConfig.class}, new Object[]{httpDnsConfig});
            // Enum constants are matched by toString, ignoring case; for an enum this is the
            // constant name unless toString is overridden. If no TEST or RELEASE constant is
            // found, that variable stays null.
            Object[] apiEnvs = ApiEnv.class.getEnumConstants();
            Object testEnv = null;
            Object releaseEnv = null;
            for (Object apiEnv : apiEnvs) {
                if (apiEnv.toString().equalsIgnoreCase("RELEASE")) {
                    releaseEnv = apiEnv;
                }
                if (apiEnv.toString().equalsIgnoreCase("TEST")) {
                    testEnv = apiEnv;
                }
            }
            Object testLogLevel = null;
            Object[] logLevels = LogLevel.class.getEnumConstants();
            Object logLevelNone = null;
            for (Object logLevel : logLevels) {
                if (logLevel.toString().equalsIgnoreCase("LEVEL_DEBUG")) {
                    testLogLevel = logLevel;
                }
                if (logLevel.toString().equalsIgnoreCase("LEVEL_NONE")) {
                    logLevelNone = logLevel;
                }
            }
            // Without LEVEL_NONE, build stops and returns null before any environment is set.
            if (logLevelNone == null) return null;
            //设置测试环境还是线上环境
            setEnv(config, holyThorBuilder, testEnv, releaseEnv, testLogLevel, logLevelNone);
        } catch (Exception e) {
            // An exception in any step of the try is logged and swallowed. The builder's build
            // still runs afterwards with whatever it had been given up to that point, which
            // includes at least the app id.
            LogUtil.error(TAG,"build exception:"+e +", "+e.getMessage());
        }
        // The builder's build is invoked with the Context, and its return value is passed back as
        // an Object, whatever its type.
        return ReflectUtil.invokeMethod(holyThorBuilder,"build",new Class[]{Context.class},new Object[]{context});
    }

}
