/*
 * Exposes one static int resource identifier through a nested xml holder; neither class can be
 * instantiated.
 */
package com.oplus.blacklistapp.framework.grpc;

/** grpc 使用的资源. */
public final class GrpcResources {
    private GrpcResources() {}

    public static final class xml {
        public static int accessoryservices = 2132017152;

        private xml() {}
    }
}
