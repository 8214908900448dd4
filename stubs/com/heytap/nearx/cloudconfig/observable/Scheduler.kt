// Stand-in for the vendor cloud-config SDK's schedulers.
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class Scheduler(private val executor: Executor) {
    internal fun run(task: Runnable) = executor.execute(task)

    companion object f {
        private val io = Scheduler(Executors.newSingleThreadExecutor { Thread(it, "cloudconfig-io").apply { isDaemon = true } })

        /** The background scheduler: one thread, so values arrive in the order they were published. */
        fun b() = io
    }
}
