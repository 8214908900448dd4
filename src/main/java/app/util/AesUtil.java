/*
 * Callers pick the transformation, which must accept an IV. They pass either the process-wide
 * aesKey and aesIv or their own 16-byte values from randomBytes. Both directions log every failure
 * and turn it into an empty string.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.LogUtil;

/** AES with random keys and IVs (one pair per process, or fresh ones per message); cipher text travels as Base64. */
public class AesUtil {
    /**
     * Made once when the class loads and shared by every caller; 16 bytes gives an AES-128 key.
     */
    public static byte[] aesKey = randomBytes();
    public static byte[] aesIv = randomBytes();

    public static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static String encrypt(String transformation, String plain, byte[] key, byte[] iv) {
        try {
            // The plain text is encoded as UTF-8 before encryption, and the result as Base64
            // without line breaks.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, transformation, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.error("AesUtil", "encrypt " + e);
            return "";
        }
    }

    public static String decrypt(String transformation, String cipherBase64, byte[] key, byte[] iv) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, transformation, key, iv).doFinal(Base64.decode(cipherBase64, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.error("AesUtil", "decrypt " + e);
            // An empty result is also what decrypting an empty plain text gives, so callers can't
            // tell the two apart.
            return "";
        }
    }

    private static Cipher cipher(int mode, String transformation, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
