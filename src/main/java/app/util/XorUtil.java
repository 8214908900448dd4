package app.util;

import android.text.TextUtils;

/**
 * 异或 工具类
 */
public class XorUtil {

    /**
     * 对字符串进行异或
     * @param input 原字符串
     * @return 异或后的字符串
     */
    public static String xorDefault(String input) {
        return xorString(input, 0x12);
    }

    /**
     * 对字符串进行异或
     * @param input   原字符串
     * @param xorCode 异或使用的值
     * @return 异或后的字符串
     */
    public static String xorString(String input, int xorCode) {
        // Null or empty input returns an empty string, never null.
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        byte[] bytes = input.getBytes();
        int size = bytes.length;
        for (int index = 0; index < size; index++) {
            // Works on the default-charset bytes, and only the low 8 bits of xorCode take effect.
            bytes[index] = (byte) (bytes[index] ^ xorCode);
        }
        return new String(bytes);
    }

}
