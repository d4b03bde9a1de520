/*
 * Parses one answer line into a name-to-value table and reads typed fields from it; check turns an
 * error code or a missing done flag into an exception.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Строка ответа сервера: name=value&amp;name=value, значения URL-кодированы.
 */
public final class ResponseLineImpl implements ResponseLine {

    private Hashtable values = new Hashtable();

    public ResponseLineImpl(String line) {
        int from = 0;
        // Each &-separated pair needs '=' after a non-empty name within the pair, else it is
        // skipped; a repeated name keeps its last value, and a null line yields no values.
        // "error=0&done=1" gives error=0 and done=1.
        while (line != null && from < line.length()) {
            int end = line.indexOf('&', from);
            if (end < 0)
                end = line.length();
            int eq = line.indexOf('=', from);
            if (eq > from && eq < end)
                values.put(line.substring(from, eq), decode(line.substring(eq + 1, end)));
            from = end + 1;
        }
    }

    private static String decode(String s) {
        byte[] bytes = new byte[s.length()];
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A %XX escape adds one raw byte, + adds a space, and any other char adds the first
            // byte the codec gives it; the collected bytes are then decoded together.
            if (c == '%' && i + 2 < s.length()) {
                bytes[n++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                i += 2;
            } else if (c == '+') {
                bytes[n++] = ' ';
            } else {
                bytes[n++] = CyrillicCodec.encode(String.valueOf(c))[0];
            }
        }
        byte[] result = new byte[n];
        System.arraycopy(bytes, 0, result, 0, n);
        return CyrillicCodec.decode(result);
    }

    private Integer getInteger(String name) {
        String value = getParameter(name);
        // Missing or empty gives null; other text is trimmed and parsed, and non-digits throw
        // NumberFormatException.
        return value == null || value.length() == 0 ? null : Integer.valueOf(value.trim());
    }

    /** Код ошибки */
    public Integer getCode() {
        return getInteger("error");
    }

    /** Статус платежа */
    public Integer getStatus() {
        return getInteger("status");
    }

    /** Признак выполнения команды */
    public Integer getDone() {
        return getInteger("done");
    }

    /** Номер транзакции */
    public Integer getTransactionId() {
        return getInteger("transactionid");
    }

    /** Текст ошибки */
    public String getErrorText() {
        return getParameter("errortext");
    }

    public String getParameter(String name) {
        return (String) values.get(name);
    }

    /** Проверяет строку ответа: исключение, если команда не выполнена */
    public static void check(ResponseLine answer) {
        try {
            if (answer == null)
                throw new Exception("Пустой ответ сервера!");
            Integer code = answer.getCode();
            if (code != null && code.intValue() != 0)
                throw new Exception(PaymentImpl.getErrorText(code) + " (" + code
                        + (answer.getErrorText() != null ? " " + answer.getErrorText() : "") + ")");
            if (answer.getDone() == null)
                throw new Exception("Неизвестный ответ сервера");
        } catch (Exception e) {
            // The catch only passes on the exception it caught, checked or not, through rethrow.
            throw rethrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked generic cast lets a checked exception leave without a throws clause; the
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
