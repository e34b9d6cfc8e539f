package drateza.util;

/** Text forms of numbers and of frames kept as one int per byte. */
public class StringUtils {

    /** Zero-padded to digits places: FormatNumber(7, 2) gives "07". */
    public static String FormatNumber(int value, int digits) {
        return String.format("%0" + digits + "d", value);
    }

    /** The bytes as characters: the bytes of "3,1" give "3,1". */
    public static String ConvertToString(int[] data) {
        StringBuilder sb = new StringBuilder();
        for (int b : data) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    /** Two upper-case hex digits a byte, separated by spaces: "3," gives "33 2C". */
    public static String ConvertToHexString(int[] data) {
        StringBuilder sb = new StringBuilder();
        for (int b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** The bytes as characters, with '.' for each byte outside printable ASCII. */
    public static String ConvertToAsciiString(int[] data) {
        StringBuilder sb = new StringBuilder();
        for (int b : data) {
            sb.append((b >= 32 && b < 127) ? (char) b : '.');
        }
        return sb.toString();
    }
}
