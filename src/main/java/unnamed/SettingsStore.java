/*
 * Keeps settings as string pairs in one Hashtable, with typed getters that fall back to fixed
 * defaults when a key is missing. A null value is stored as a private marker object so the key
 * stays present. The table can be saved and restored through a pipe-separated byte format in
 * toBytes and fromBytes. It can also be written as XML for a request parameter, leaving out the
 * keys in knownKeys.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import ru.cylavik.j2me.Application;

public final class SettingsStore implements Settings {

    static final String KEY_SERVER_HOST = "server_host";
    static final String KEY_SERVER_PORT = "server_port";
    static final String KEY_CERTIFICATE = "server_certificate";
    static final String KEY_PRIVATE_KEY = "private_key";
    static final String KEY_INFO_PERIOD = "info_period";
    static final String KEY_MAX_ACTIVE = "maximum_active_payments";
    static final String KEY_MAX_STORED = "maximum_stored_payments";
    static final String KEY_MAX_TRIES = "maximum_start_try_count";
    static final String KEY_MAX_TOTAL_TRIES = "maximum_try_count";
    static final String KEY_PASSWORD = "password";
    static final String KEY_ACCESS_ID = "access_id";
    static final String KEY_INPUT_TYPE = "input_type";
    static final String KEY_QUEUE_STATUS_DELAY = "queue_status_delay";
    static final String KEY_QUEUE_ERROR_DELAY = "queue_error_delay";
    static final String KEY_LOG_LEVEL = "log_level";
    static final String KEY_MAX_LOG_SIZE = "max_log_size";
    static final String KEY_MPI = "mpi";

    // keys that writeXml leaves out
    private static String[] knownKeys = {
        KEY_SERVER_HOST,
        KEY_SERVER_PORT,
        KEY_CERTIFICATE,
        KEY_PRIVATE_KEY,
        KEY_ACCESS_ID,
        KEY_QUEUE_STATUS_DELAY,
        KEY_QUEUE_ERROR_DELAY,
        KEY_MPI,
        KEY_LOG_LEVEL,
        KEY_MAX_LOG_SIZE,
        KEY_MAX_TOTAL_TRIES };

    /**
     * Maps each key to its String value or to nullMarker; it never holds a Java null, which
     * Hashtable does not accept.
     */
    private Hashtable values = new Hashtable();

    public void setAccessId(String value) {
        setValue(KEY_ACCESS_ID, value);
    }

    public String getAccessId() {
        return getValue(KEY_ACCESS_ID, null);
    }

    /**
     * Logs only the key, not the value.
     */
    public void setValue(String name, String newValue) {
        if (newValue == null) {
            values.put(name, nullMarker);
        } else {
            values.put(name, newValue);
        }
        Log.debug("[set] " + name);
    }

    public String getValue(String key, String defaultValue) {
        Object found = values.get(key);
        // A missing key and a key set to null both return defaultValue.
        return found == null || found == nullMarker ? defaultValue : (String)found;
    }

    private void putInt(String name, int newValue) {
        setValue(name, Integer.toString(newValue));
    }

    /**
     * Falls back only for a missing key; a stored value goes to Integer.parseInt, which throws on
     * text that is not a whole number.
     */
    private int getInt(String key, int defaultValue) {
        if (values.get(key) == null) {
            return defaultValue;
        } else {
            return Integer.parseInt((String)values.get(key));
        }
    }

    public void setPassword(String newPassword) {
        setValue(KEY_PASSWORD, newPassword);
    }

    public String getPassword() {
        return getValue(KEY_PASSWORD, null);
    }

    public String getServerHost() {
        return getValue(KEY_SERVER_HOST, "www.server.example");
    }

    public int getServerPort() {
        return getInt(KEY_SERVER_PORT, 8170);
    }

    public void setInputType(int value) {
        putInt(KEY_INPUT_TYPE, value);
    }

    public int getInputType() {
        return getInt(KEY_INPUT_TYPE, 0);
    }

    public void setMaximumActivePayments(int value) {
        putInt(KEY_MAX_ACTIVE, value);
    }

    public int getMaximumActivePayments() {
        return getInt(KEY_MAX_ACTIVE, 20);
    }

    public void setMaximumStoredPayments(int value) {
        putInt(KEY_MAX_STORED, value);
    }

    public int getMaximumStoredPayments() {
        return getInt(KEY_MAX_STORED, 20);
    }

    public void setMaximumStartTryCount(int value) {
        putInt(KEY_MAX_TRIES, value);
    }

    public int getMaximumStartTryCount() {
        return getInt(KEY_MAX_TRIES, 3);
    }

    public int getMaximumTryCount() {
        return getInt(KEY_MAX_TOTAL_TRIES, 1000);
    }

    public int getLogLevel() {
        return getInt(KEY_LOG_LEVEL, 0);
    }

    public int getMaxLogSize() {
        // Default is 50 * 1024 = 51200.
        return getInt(KEY_MAX_LOG_SIZE, 50 * 1024);
    }

    public int getQueueStatusDelay() {
        return getInt(KEY_QUEUE_STATUS_DELAY, 10);
    }

    public int getQueueErrorDelay() {
        return getInt(KEY_QUEUE_ERROR_DELAY, 600);
    }

    public int getMpi() {
        return getInt(KEY_MPI, 0);
    }

    public int getInfoPeriod() {
        return getInt(KEY_INFO_PERIOD, 15);
    }

    public void setInfoPeriod(int i) {
        putInt(KEY_INFO_PERIOD, i);
    }

    // serialized as key|value|key|value..., a '|' or '\' in them as "\|" or "\\"
    public byte[] toBytes() {
        // Stays null until the first key so no leading separator is written; an empty table gives
        // an empty byte array.
        String result = null;
        Enumeration keys = values.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            result = result == null ? escape(key) : result + '|' + escape(key);
            // Null values write just the separator, e.g. a=1 and b=null give "a|1|b|" in whatever
            // order the table enumerates; an empty string writes the same and so reads back as
            // null.
            if (getValue(key, null) == null) {
                result += "|";
            } else {
                result += '|' + escape((String) values.get(key));
            }
        }

        try {
            return (result == null ? "" : result).getBytes(Application.encoding);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public void fromBytes(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        String key = null;
        String value = null;
        try {
            // isKey and readValue are always opposite; each unescaped '|' flips them, and one that
            // ends a value also commits the pair.
            boolean isKey = true;
            boolean readValue = false;
            int b;
            InputStreamReader in = new InputStreamReader(
                    new ByteArrayInputStream(bytes), Application.encoding);
            while ((b = in.read()) >= 0) {
                char c = (char)b;
                String s = "" + c;
                // "\|" and "\\" stand for the character, another pair for itself
                if (c == '\\' && (b = in.read()) >= 0) {
                    // E.g. \| gives "|", \\ gives "\", and \x stays as the two characters; a
                    // trailing lone backslash is kept as is. c keeps the backslash, so an escaped
                    // '|' never reaches the separator test below.
                    s = b == '|' || b == '\\' ? "" + (char)b : "\\" + (char)b;
                }
                if (c == '|') {
                    if (readValue) {
                        setValue(key, value);
                        key = null;
                        value = null;
                    }
                    isKey = !isKey;
                    readValue = !readValue;
                } else {
                    if (isKey) {
                        key = key == null ? s : key + s;
                    } else if (readValue) {
                        value = value == null ? s : value + s;
                    }
                }
            }
            // The last pair has no closing '|', so it is committed here; a key with no value text,
            // as in "b|", is stored as null.
            if (key != null) {
                setValue(key, value);
            }
        } catch (Exception e) {
            // Any read error is rethrown with the key and value being read, which may be partial;
            // pairs committed earlier stay set.
            throw sneakyThrow(new Exception("Ошибка чтения настроек (" + key + ", " + value + "):\n" + e.getMessage()));
        }
    }

    private static String escape(String s) {
        // Backslashes are doubled before pipes are escaped, so the backslash added for a pipe is
        // not doubled again; e.g. a|b\c becomes a\|b\\c.
        return FormatUtils.replace(FormatUtils.replace(s, "\\", "\\\\"), "|", "\\|");
    }

    // stored in place of a null value
    private static final Object nullMarker = new Object();

    public void writeXml(StringBuffer sb) {
        sb.append("\n<s>");
        Enumeration keys = values.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            boolean known = false;
            for (int i = 0; i < knownKeys.length; i++) {
                if (knownKeys[i].equals(key)) {
                    known = true;
                    break;
                }
            }
            // Null-valued keys are skipped along with the known ones.
            if (!known && getValue(key, null) != null) {
                sb.append("\n<v");
                sb.append(" n=\"" + FormatUtils.escapeXml(key) + "\"");
                sb.append(">" + FormatUtils.escapeXml(getValue(key, null)) + "</v>");
            }
        }
        sb.append("\n</s>");
    }

    /** Параметр запроса с настройками в XML */
    public void appendParams(StringBuffer request) {
        // The XML declaration is followed by the writeXml output, \n<s> through \n</s>, and the
        // whole text is appended through Encoder.encode as the settings parameter.
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>");
        writeXml(xml);
        request.append("&settings=").append(Encoder.encode(xml.toString()));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
