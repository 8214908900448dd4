package config

/** The IP switcher (IPv4/IPv6 host strategies from cloud config) and the config code it reads. */
class IPv6Config(private val enabled: Boolean = true, private val code: String = "IPv6") {
    fun isEnabled() = enabled

    fun configCode() = code
}
