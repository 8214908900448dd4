// Stand-in for the standard device-ID SDK: no IDs are available on this device, so each is empty.
package stdid;

import android.content.Context;

public class StdIdUtil {
    public static String getGuid(Context context) {
        return "";
    }

    public static String getOuid(Context context) {
        return "";
    }

    public static String getDuid(Context context) {
        return "";
    }
}
