package com.oplus.nearx.track.internal.utils

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Stored events: AES/CBC with a random IV ahead of the cipher text, in Base64; the key is Base64 too. */
object EncryptHelper {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /** The encrypted text (encrypt type 1), or null when it fails. */
    fun encrypt(plain: String, key: String): String? = runCatching {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), IvParameterSpec(iv))
        Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }.onFailure { logger.error("EncryptHelper", "encrypt failed", it) }.getOrNull()

    /** The plain text of stored data: encrypt type 1 is AES, any other is the text itself; null when it fails. */
    fun aesDecode(data: String, key: String, encryptType: Int): String? = if (encryptType != 1) data else runCatching {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), IvParameterSpec(bytes, 0, 16))
        String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }.onFailure { logger.error("EncryptHelper", "decode failed", it) }.getOrNull()
}
