/*
 * A callback for the outcome of clearing one package's data.
 */
package observer;

/**
 * The caller's side of a package-data removal: told when the system has cleared a package's data.
 */
public interface NativeObserver {
    void onRemoveCompleted(String packageName, boolean succeeded);
}
