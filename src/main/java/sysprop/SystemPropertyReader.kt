package sysprop

import com.oplus.wrapper.os.SystemProperties

object SystemPropertyReader {
    @JvmStatic
    fun get(key: String, def: String): String = SystemProperties.get(key).ifEmpty { def }
}
