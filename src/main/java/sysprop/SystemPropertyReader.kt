/*
 * Reads system properties with defaults. getBoolean matches exact lowercase words, so "True" or
 * "2" falls back to def, and get also returns def for an empty value.
 */
package sysprop

import com.oplus.wrapper.os.SystemProperties

object SystemPropertyReader {
    @JvmStatic
    fun get(key: String, def: String): String = SystemProperties.get(key).ifEmpty { def }

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = when (SystemProperties.get(key)) {
        "1", "y", "yes", "true", "on" -> true
        "0", "n", "no", "false", "off" -> false
        else -> def
    }
}
