/*
 * URL-encodes a string for request parameters: it converts the string to bytes with CyrillicCodec,
 * keeps letters, digits and -_.* as they are, and percent-encodes every other byte.
 */
package unnamed;

/** URL-кодирование значений запроса (байты однобайтовой кириллической кодировки). */
public final class Encoder {

    private static final String hex = "0123456789ABCDEF";

    public static String encode(String s) {
        // A null value gives an empty string, so the parameter is still written but left empty.
        if (s == null)
            return "";
        byte[] bytes = CyrillicCodec.encode(s);
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps signed bytes to 0..255, so b >> 4 and b & 15 both index hex
            // correctly.
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                sb.append((char) b);
            } else {
                // Uses uppercase hex; for example a space, byte 32, becomes %20.
                sb.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 15));
            }
        }
        return sb.toString();
    }
}
