/*
 * Converts between byte arrays and hex text: each byte becomes two lowercase digits, and text is
 * read two characters per byte after upper-casing, so either case is accepted.
 */
package app.util;

import android.text.TextUtils;

/**
 * Hex 十六进制 工具类
 */
public class HexUtil {

    /**
     * 字节数组转16进制字符串
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        String ret = "";
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF maps a negative byte into 0-255, so -1 gives "ff"; 5 gives "5",
            // which is padded to "05".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex;
        }

        return ret;
    }

    /**
     * 十六进制字符串转字节数组
     * @param hexStr 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexStr) {
        if (TextUtils.isEmpty(hexStr)) {
            return null;
        }
        hexStr = hexStr.toUpperCase();
        // An odd trailing character is dropped: "1A2" yields one byte, 1 << 4 | 10 = 26.
        int len = hexStr.length() / 2;
        char[] chars = hexStr.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; ++i) {
            int pos = i * 2;
            bytes[i] = (byte) (hexCharToByte(chars[pos]) << 4 | hexCharToByte(chars[pos + 1]));
        }

        return bytes;
    }

    /**
     * 字符转十六进制字节
     * @param ch 字符
     * @return 十六进制字节
     */
    public static byte hexCharToByte(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

}
