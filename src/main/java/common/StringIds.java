/*
 * Exposes the app_name value from app.R.string through one static field.
 */
package common;

public final class StringIds {
    public static int appName = app.R.string.app_name;
}
