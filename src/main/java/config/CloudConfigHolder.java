package config;

import android.content.Context;

import com.heytap.cloudkit.libcommon.config.CloudConfig;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;

/**
 * The cloud layer's state: the app context, the config given at SDK start and the config the
 * server last sent.
 */
public class CloudConfigHolder {
    private static final CloudConfig EMPTY = new CloudConfig.Builder(null).build();
    private static volatile Context context;
    private static volatile CloudConfig config;
    private static volatile CloudServerConfig serverConfig;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static CloudConfig getConfig() {
        return config;
    }

    public static void setConfig(CloudConfig cloudConfig) {
        config = cloudConfig;
        if (cloudConfig.getContext() != null) {
            context = cloudConfig.getContext();
        }
    }

    /** The app identity that signs requests; blank values until a config is set. */
    public static CloudConfig getAppConfig() {
        return config == null ? EMPTY : config;
    }

    public static CloudServerConfig getServerConfig() {
        return serverConfig;
    }

    public static void setServerConfig(CloudServerConfig cloudServerConfig) {
        serverConfig = cloudServerConfig;
    }
}
