/*
 * Drains a lock-free FIFO queue. runPending polls and runs tasks until poll returns null, so it
 * also runs tasks added while it works.
 */
package task

import java.util.concurrent.ConcurrentLinkedQueue

/** Work that waits for the network. */
object PendingTaskRunner {
    private val tasks = ConcurrentLinkedQueue<Runnable>()

    fun hasPending(): Boolean = tasks.isNotEmpty()

    fun runPending() {
        while (true) tasks.poll()?.run() ?: return
    }
}
