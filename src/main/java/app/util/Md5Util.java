/*
 * Digests the bytes with MD5 and turns them into hex. An empty string stands for a runtime without
 * MD5.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lowercase hex. */
public class Md5Util {
    public static String md5Hex(byte[] bytes) {
        try {
            return HexUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
