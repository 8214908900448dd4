package app.cache

class LogAdapter {
    /** A hook that takes the SDK's log lines; true when it has handled the line. */
    interface LogCallback {
        fun info(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
        fun warn(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
        fun debug(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
        fun error(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
        fun verbose(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
    }
}
