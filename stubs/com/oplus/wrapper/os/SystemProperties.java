// Stand-in for the vendor wrapper over the framework's system properties.
package com.oplus.wrapper.os;

public class SystemProperties {
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }
}
