// Stand-in for the vendor device-id (stdid) SDK: the device id is the hashed Android id, the open id a
// random id kept in the app's preferences.
package stdid

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object OuidHelper {
    fun init(context: Context) = Unit

    fun isSupported() = true

    @SuppressLint("HardwareIds")
    fun getDuid(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return MessageDigest.getInstance("SHA-256").digest(androidId.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun isOuidStatusOk(context: Context) = true

    @Synchronized
    fun getOuid(context: Context): String {
        val prefs = context.getSharedPreferences("stdid", Context.MODE_PRIVATE)
        return prefs.getString("ouid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("ouid", it).apply() }
    }

    fun release(context: Context) = Unit
}
