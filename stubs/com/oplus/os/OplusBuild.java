// Stand-in for the vendor build information: the vendor SDK version from the system properties
// ro.build.version.oplus.sdk / .sub (0 on a phone without them).
package com.oplus.os;

public class OplusBuild {
    public static class VERSION {
        public static final int SDK_VERSION = android.os.SystemProperties.getInt("ro.build.version.oplus.sdk", 0);
        public static final int SDK_SUB_VERSION = android.os.SystemProperties.getInt("ro.build.version.oplus.sdk.sub", 0);
    }
}
