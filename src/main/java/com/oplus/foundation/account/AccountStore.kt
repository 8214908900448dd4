/*
 * Keeps a hashed user id in a private SharedPreferences file and provides the MD5 and SHA-256 hex
 * helpers used for that id and for request signing. saveUserId stores the MD5 hex of the id, or ""
 * for a blank id, and clearUserId writes "". As a result, getUserId returns "" both when nothing
 * was saved and after a clear.
 */
package com.oplus.foundation.account

import android.content.Context

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AccountStore {

    private const val TAG = "UCAccountPref"
    private const val PREF_NAME = "UC_account_pref"
    private const val KEY_USER_ID = "user_id"

    fun clearUserId(context: Context) {
        saveUserId(context, "")
    }

    /**
     * Returns null for null or empty input. Negative bytes are shifted into 0..255 and padded to
     * two digits, so -1 gives "ff" and 10 gives "0a".
     */
    private fun bytesToHex(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        val md5str = StringBuffer("")
        var b: Int
        for (i in bytes.indices) {
            b = bytes[i].toInt()
            if (b < 0) {
                b += 256
            }
            if (b < 16) {
                md5str.append("0")
            }
            md5str.append(Integer.toHexString(b))
        }
        return md5str.toString()
    }

    fun getStringPref(context: Context, key: String): String {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""
    }

    fun getUserId(context: Context): String {
        return getStringPref(context, KEY_USER_ID)
    }

    fun md5String(str: String): String? {
        return md5Hex(str.toByteArray())
    }

    /**
     * If MD5 is unavailable, it falls back to the decimal hashCode of the bytes read as a string.
     */
    fun md5Hex(bytes: ByteArray?): String? {
        bytes ?: return null
        var md5: MessageDigest? = null
        return try {
            md5 = MessageDigest.getInstance("MD5")
            md5.update(bytes)
            bytesToHex(md5.digest())
        } catch (e: NoSuchAlgorithmException) {
            AccountLog.error(TAG,"getMD5 e = $e")
            String(bytes).hashCode().toString()
        }
    }


    /**
     * A missing SHA-256 algorithm is rethrown as AssertionError instead of being returned as a
     * value.
     */
    private fun sha256Bytes(value: String): ByteArray {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(value.toByteArray())
            return digest.digest()
        } catch (e: NoSuchAlgorithmException) {
            throw AssertionError(e)
        }
    }

    /**
     * commit writes synchronously and reports success, but saveUserId discards that result.
     */
    fun putHashedValue(context: Context, key: String, value: String): Boolean {
        val v = if (value.isBlank()) "" else md5String(value)
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, v).commit()
    }

    fun saveUserId(context: Context, userId: String) {
        putHashedValue(context, KEY_USER_ID, userId)
    }

    fun sha256Hex(value: String): String {
        return toHex(sha256Bytes(value))
    }

    private fun toHex(bytes: ByteArray): String {
        val hex = "0123456789abcdef"
        val out = StringBuilder()

        for (element in bytes) {
            val b = element.toInt()
            // Masking after the shift removes sign extension. For byte 0xAB (-85), -85 shr 4 is
            // -6, and -6 and 0x0f is 10, giving 'a'; -85 and 0x0f is 11, giving 'b'.
            out.append(hex[b shr 4 and 0x0f])
            out.append(hex[b and 0x0f])
        }

        return out.toString()
    }
}
