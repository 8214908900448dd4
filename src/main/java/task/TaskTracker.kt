/*
 * Singleton holding a ThreadLocal flag. markTask records the priority for the calling thread only,
 * and a thread that never called it holds null.
 */
package task

/**
 * Remembers, per worker thread, whether the task it runs now is a priority task.
 */
class TaskTracker private constructor() {
    private val priority = ThreadLocal<Boolean>()

    fun markTask(isPriority: Boolean) {
        priority.set(isPriority)
    }

    companion object {
        private val INSTANCE = TaskTracker()

        @JvmStatic
        fun getInstance(): TaskTracker = INSTANCE
    }
}
