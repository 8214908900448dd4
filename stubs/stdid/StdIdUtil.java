// Stand-in for the standard device-ID SDK under the cloud layer's names: the ids of OuidHelper (the
// same SDK's stand-in); there is no GUID on this device, so it is empty.
package stdid;

import android.content.Context;

public class StdIdUtil {
    public static String getGuid(Context context) {
        return "";
    }

    public static String getOuid(Context context) {
        return OuidHelper.INSTANCE.getOuid(context);
    }

    public static String getDuid(Context context) {
        return OuidHelper.INSTANCE.getDuid(context);
    }
}
