/*
 * Process-wide singleton holding a needSync flag. The field is volatile, so a write on one thread
 * is seen by readers on other threads.
 */
package sync;

/** Whether the cloud layer has data waiting to be synced. */
public class CloudSyncController {
    private static final CloudSyncController INSTANCE = new CloudSyncController();
    private volatile boolean needSync;

    public static CloudSyncController getInstance() {
        return INSTANCE;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }
}
