/*
 * Single-byte text codec. decode maps each byte through toChar, and encode does the reverse per
 * char. Both return null for null input. Bytes in -64..-1 index the 64-char table, listed bytes
 * pick from the extra table, and everything else keeps its low eight bits.
 */
package unnamed;

// Converts between chars and a single-byte Cyrillic code page.
public final class CyrillicCodec {
   private static String cyrillicChars = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";

   /**
    * Parallel to byteCodes: the char at index i pairs with byteCodes[i], so both must keep the
    * same length and order.
    */
   private static String extraChars = "\u20ac\u201d\u201c\u2019\u2018\u2022\u2122\u00a6\u00a7\u0401\u00a9\u00ab\u00ae\u00b1\u00b5\u00b6\u00b7\u0451\u2116\u00bb";

   /**
    * Kept in ascending order, because toChar bounds its search with the first and last entries.
    */
   private static byte[] byteCodes = new byte[]{
         -120, -111, -110, -109, -108, -107, -103, -90, -89, -88, -87, -85,
         -82, -79, -75, -74, -73, -72, -71, -69};


   public static char toChar(final byte b) {
      // This range ends below -64, so it never overlaps the main table's range. A byte inside it
      // that is not listed, such as -100, decodes to '?'.
      if (b >= CyrillicCodec.byteCodes[0] && b <= CyrillicCodec.byteCodes[CyrillicCodec.byteCodes.length - 1]) {
         for (int i = 0; i < CyrillicCodec.byteCodes.length; ++i) {
            if (CyrillicCodec.byteCodes[i] == b) {
               return CyrillicCodec.extraChars.charAt(i);
            }
         }
         return '?';
      }
      if (b >= -64 && b < 0) {
         // Shifts -64..-1 onto table indexes 0..63.
         return CyrillicCodec.cyrillicChars.charAt(b + 64);
      }
      // Covers 0..127 and also -128..-121, which become chars 128..135.
      return (char)(b & 0xFF);
   }


   public static String decode(final byte[] bytes) {
      if (bytes == null) {
         return null;
      } else {
         StringBuffer buf = new StringBuffer("");
         int i = 0;

         for (; i < bytes.length; ++i) {
            buf.append(CyrillicCodec.toChar(bytes[i]));
         }

         return buf.toString();
      }
   }


   public static byte[] encode(final String str) {
      if (str == null) {
         return null;
      } else {
         byte[] buf = new byte[str.length()];

         for (int i = 0; i < buf.length; ++i) {
            char c = str.charAt(i);
            int pos;
            // The extra table is searched first, so a char found there always takes its listed
            // byte.
            if ((pos = CyrillicCodec.extraChars.indexOf(c)) != -1) {
               buf[i] = CyrillicCodec.byteCodes[pos];
            } else if ((pos = cyrillicChars.indexOf(c)) != -1) {
               // Index 0..63 plus 192 wraps to -64..-1 when cast to byte, so toChar maps it back.
               buf[i] = (byte)(pos + 192);
            } else {
               // Any other char keeps only its low eight bits, so chars above 255 do not survive a
               // round trip.
               buf[i] = (byte)c;
            }
         }

         return buf;
      }
   }
}
