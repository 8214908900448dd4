package config

/** Call tracing (sampled and uploaded as cloud config says) and the config code it reads. */
class AppTraceConfig(private val enabled: Boolean = true, private val code: String = "AppTrace") {
    fun isEnabled() = enabled

    fun configCode() = code
}
