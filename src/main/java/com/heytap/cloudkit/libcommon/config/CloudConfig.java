/*
 * Built once through Builder and fixed afterwards: the constructor copies the identity fields,
 * host and environment into final fields that the getters read. The Builder guards each string so
 * none is ever null, and it keeps only the application context.
 */
package com.heytap.cloudkit.libcommon.config;

import android.content.Context;

/** The app's identity at the cloud, its host and environment, as set at SDK start. */
public class CloudConfig {
    private final Context context;
    private final String appId;
    private final String appPkgId;
    private final String appKey;
    private final String appSecretKey;
    private final String host;
    private final CloudEnv env;

    /**
     * Copies the builder's current values, so later changes to the builder don't affect this
     * config.
     */
    private CloudConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        appPkgId = builder.appPkgId;
        appKey = builder.appKey;
        appSecretKey = builder.appSecretKey;
        host = builder.host;
        env = builder.env;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppPkgId() {
        return appPkgId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }

    public String getHost() {
        return host;
    }

    public CloudEnv getEnv() {
        return env;
    }

    public static class Builder {
        private final Context context;
        private String appId = "";
        private String appPkgId = "";
        private String appKey = "";
        private String appSecretKey = "";
        private String host = "";
        /**
         * Unset fields default to empty strings and the release environment.
         */
        private CloudEnv env = CloudEnv.RELEASE;

        public Builder(Context context) {
            // Only the application context is kept, so the config does not hold on to a passed
            // Activity; a null context stays null.
            this.context = context == null ? null : context.getApplicationContext();
        }

        /**
         * Each setter returns the builder so calls can chain.
         */
        public Builder setAppId(String appId) {
            // Null becomes an empty string so the getter never returns null; the other string
            // setters do the same.
            this.appId = appId == null ? "" : appId;
            return this;
        }

        public Builder setAppPkgId(String appPkgId) {
            this.appPkgId = appPkgId == null ? "" : appPkgId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey == null ? "" : appKey;
            return this;
        }

        public Builder setAppSecretKey(String appSecretKey) {
            this.appSecretKey = appSecretKey == null ? "" : appSecretKey;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host == null ? "" : host;
            return this;
        }

        public Builder setEnv(CloudEnv env) {
            // Unlike the string setters, this stores a null environment as given.
            this.env = env;
            return this;
        }

        // Transfer and logging settings of the SDK's file side; the lists' metadata sync uses none of them.
        private java.util.ArrayList<String> cloudSupportRegionList;
        /**
         * The console log level starts at LEVEL_NONE; the counts and sizes below start at zero and
         * HTTP starts off until set.
         */
        private CloudLogLevel consoleLogLevel = CloudLogLevel.LEVEL_NONE;
        private int parallelFileCount;
        private int parallelSliceCount;
        private int maxWaitFileCount;
        /**
         * Starts null until setRepeatFileInOneDayConfig is called.
         */
        private CloudRepeatFileConfig repeatFileInOneDayConfig;
        private int fileExpiredDay;
        private long minAvailableLocalSpace;
        private boolean enableHttp;

        public Builder setCloudSupportRegionList(java.util.ArrayList<String> regions) {
            // The caller's list is kept by reference, not copied.
            cloudSupportRegionList = regions;
            return this;
        }

        public Builder setConsoleLogLevel(CloudLogLevel level) {
            consoleLogLevel = level;
            return this;
        }

        public Builder setParallelFileCount(int count) {
            parallelFileCount = count;
            return this;
        }

        public Builder setParallelSliceCount(int count) {
            parallelSliceCount = count;
            return this;
        }

        public Builder setMaxWaitFileCount(int count) {
            maxWaitFileCount = count;
            return this;
        }

        public Builder setRepeatFileInOneDayConfig(CloudRepeatFileConfig config) {
            repeatFileInOneDayConfig = config;
            return this;
        }

        public Builder setFileExpiredDay(int days) {
            fileExpiredDay = days;
            return this;
        }

        public Builder setMinAvailableLocalSpace(long bytes) {
            minAvailableLocalSpace = bytes;
            return this;
        }

        public Builder setEnableHttp(boolean enable) {
            enableHttp = enable;
            return this;
        }

        public CloudConfig build() {
            // Each call makes a new config from the values set so far, so one builder can produce
            // several configs.
            return new CloudConfig(this);
        }
    }
}
