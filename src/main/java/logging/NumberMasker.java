/*
 * Picks the mask by length. Null or under 2 comes back unchanged, and 2 keeps only the first
 * character. From 3 to 7, 12345 becomes 1****5; above 7, 12345678 becomes 123****5678.
 */
package logging;

/**
 * Hides the middle of a phone number for logs, keeping a few leading and trailing characters.
 */
public final class NumberMasker {
    private NumberMasker() {
    }

    public static String mask(String number) {
        if (number == null || number.length() < 2) {
            return number;
        }
        int length = number.length();
        if (length > 7) {
            return number.substring(0, 3) + "****" + number.substring(length - 4);
        }
        if (length > 2) {
            return number.charAt(0) + "****" + number.charAt(length - 1);
        }
        return number.charAt(0) + "*";
    }
}
