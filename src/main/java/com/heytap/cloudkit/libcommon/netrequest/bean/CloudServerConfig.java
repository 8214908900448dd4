/*
 * Holder for the server's switches. Gzip and ClientForbidden are nested classes, and each carries
 * its own @Keep so its fields survive shrinking.
 */
package com.heytap.cloudkit.libcommon.netrequest.bean;

import androidx.annotation.Keep;

/** The server-sent switches: temporary shut-down, request gzip and the client deny window. */
@Keep
public class CloudServerConfig {
    public boolean temporaryShutDown;
    public Gzip gzip;
    public ClientForbidden clientForbidden;

    @Keep
    public static class Gzip {
        public boolean enable;
        public long size;
    }

    @Keep
    public static class ClientForbidden {
        public long startTime;
        public long endTime;
    }
}
