/*
 * Static text helpers: byte sizes with one truncated decimal, dd.MM.yyyy dates both ways, XML
 * escaping, substring replacement and one-line log text.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/** Форматирование размеров, дат и текста. */
public final class FormatUtils {

    /** Размер в байтах, Кб или Мб */
    public static String formatSize(long bytes) {
        if (bytes < 1024)
            return bytes + " б";
        // One decimal digit, truncated: 1536 bytes gives 1 and 512*10/1024 = 5, so "1.5 Кб"; 1023
        // bytes stays "1023 б".
        if (bytes < 1024 * 1024)
            return (bytes / 1024) + "." + (bytes % 1024 * 10 / 1024) + " Кб";
        return (bytes / (1024 * 1024)) + "." + (bytes % (1024 * 1024) * 10 / (1024 * 1024)) + " Мб";
    }

    /** Дата в виде dd.MM.yyyy; пустая строка, если даты нет */
    public static String formatDate(Date date) {
        if (date == null)
            return "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based, hence the +1; day and month are padded to two digits,
        // the year is not.
        return twoDigits(c.get(Calendar.DAY_OF_MONTH)) + "." + twoDigits(c.get(Calendar.MONTH) + 1)
                + "." + c.get(Calendar.YEAR);
    }

    /** Разбор даты dd.MM.yyyy; null, если даты нет */
    public static Date parseDate(String s) {
        if (s == null || s.trim().length() == 0)
            return null;
        s = s.trim();
        // Expects day.month.year split at the first two dots; if a dot is missing, substring or
        // parseInt throws.
        int p1 = s.indexOf('.');
        int p2 = s.indexOf('.', p1 + 1);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Integer.parseInt(s.substring(p2 + 1)));
        c.set(Calendar.MONTH, Integer.parseInt(s.substring(p1 + 1, p2)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(0, p1)));
        // Time fields are zeroed so the result is midnight of that day in the default time zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : Integer.toString(n);
    }

    /** Экранирование спецсимволов XML */
    public static String escapeXml(String s) {
        if (s == null)
            return "";
        // Each special character becomes its entity, e.g. a<b becomes a&lt;b; null gives an empty
        // string.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Замена всех вхождений подстроки */
    public static String replace(String s, String what, String with) {
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int pos;
        // Scans left to right and resumes after each match, so inserted text is never searched
        // again.
        while ((pos = s.indexOf(what, from)) >= 0) {
            sb.append(s.substring(from, pos)).append(with);
            from = pos + what.length();
        }
        return sb.append(s.substring(from)).toString();
    }

    /** Строка для журнала: без переводов строк */
    public static String toLogString(String s) {
        // Each line break becomes " | " so an entry stays on one log line; null prints as null.
        return s == null ? "null" : replace(s, "\n", " | ");
    }
}
