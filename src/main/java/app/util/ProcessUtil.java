/*
 * Tells which of the app's processes is running. The current name comes from ActivityThread by
 * reflection and is compared with the package name, the manifest process name or a service's
 * declared process. getServiceProcessName gets a service's process from the package manager, and
 * isServiceProcess or isOtherProcess then test that name.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 获取进程的相关信息
 */
public class ProcessUtil {
    public static final String TAG = "f";

    /**
     * 获取当前进程名
     */
    public static String currentProcessName() {
        // Reads the name through the hidden ActivityThread method by reflection. Any reflection
        // failure yields null, which the checks below treat as "not this process".
        return (String) ReflectUtil.invokeStaticMethod("android.app.ActivityThread", "currentProcessName", new Class[]{}, null);
    }

    /**
     * 根据class组装指定的组件service获取对应的processName
     */
    public static String getServiceProcessName(Context context, Class svcClass) {
        // The service is looked up in the context's own package, so svcClass must be declared
        // there.
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), svcClass.getName());
        try {
            // Returns the process declared for the service in the manifest, or null when the
            // component is not found.
            return packageManager.getServiceInfo(componentName, PackageManager.GET_SERVICES).processName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing service is logged and reported as null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断当前进程是否为指定的进程
     */
    public static boolean isServiceProcess(String processName) {
        String processCurrentName = currentProcessName();
        // Logs the current name before any check, so even a failed lookup shows in the log.
        Log.i(TAG, "isServiceProcess:" + processCurrentName);
        if (TextUtils.isEmpty(processCurrentName)) {
            return false;
        }
        // An empty target never matches, even when the current name is known.
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        // Exact, case-sensitive match, unlike isMainProcess, which ignores case.
        if (!processName.equals(processCurrentName)) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否为App主进程
     */
    public static boolean isMainProcess(Context context) {
        String currentProcName = currentProcessName();
        if (TextUtils.isEmpty(currentProcName)) {
            return false;
        }
        // True when the current name equals either the package name or the manifest process name,
        // ignoring case.
        String appPkgName = context.getPackageName();
        // The manifest process name falls back to the package name when none is set, so both
        // comparisons often test the same string.
        String processName = context.getApplicationInfo().processName;
        Log.i(TAG, "isMainProcess appPkgName:" + appPkgName + "    manifestProc: " + processName);
        //1. 用包名和当前进程名比较
        //2. xml中设置的进程名和当前进程名比较
        return currentProcName.equalsIgnoreCase(appPkgName) || currentProcName.equalsIgnoreCase(processName);
    }

    /**
     * 判断是否为应用的其他进程
     */
    public static boolean isOtherProcess(Context context, String serviceProcessName) {
        // Only the given name is tested against the app's main names; a service running in its own
        // named process gives true.
        String appPkgName = context.getPackageName();
        String processName = context.getApplicationInfo().processName;
        // Does not look at the current process at all. A null name matches neither, so it counts
        // as another process.
        return !(appPkgName.equalsIgnoreCase(serviceProcessName) || processName.equalsIgnoreCase(serviceProcessName));
    }
}
