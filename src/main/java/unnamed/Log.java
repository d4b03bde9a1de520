/*
 * Keeps an in-memory log in a static buffer shared by every instance and prints each accepted line
 * to standard output. Messages below the current level are dropped. The buffer is cut from the
 * front so that only the newest maxSize characters remain. Instances exist only to store and
 * restore this static buffer through Persistable.
 */
package unnamed;

import ru.cylavik.j2me.Application;

/**
 * Журнал приложения: печатает сообщения и хранит последние maxSize символов.
 * Уровни: 1 - отладка, 2 - информация, 3 - предупреждения, 4 - ошибки.
 */
public final class Log implements Persistable {

    private static int level = 2;
    private static int maxSize = 50 * 1024;
    private static StringBuffer text = new StringBuffer();

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static synchronized void setMaxSize(int size) {
        maxSize = size;
        trim();
    }

    public static void debug(String msg) {
        write(1, "DEBUG", msg);
    }

    public static void info(String msg) {
        write(2, "INFO", msg);
    }

    public static void warn(String msg) {
        write(3, "WARN", msg);
    }

    public static void error(String msg) {
        write(4, "ERROR", msg);
    }

    private static synchronized void write(int msgLevel, String name, String msg) {
        // With the default level 2, debug messages are dropped; level 4 keeps only errors.
        if (msgLevel < level)
            return;
        String line = name + ": " + msg + "\n";
        System.out.print(line);
        text.append(line);
        trim();
    }

    private static void trim() {
        // Drops the oldest characters; for example, with maxSize 10 and 15 characters stored, the
        // first 5 go. Both callers hold the class lock.
        if (text.length() > maxSize)
            text.delete(0, text.length() - maxSize);
    }

    public byte[] toBytes() {
        try {
            synchronized (Log.class) {
                return text.toString().getBytes(Application.encoding);
            }
        } catch (Exception e) {
            // An encoding failure stores an empty log instead of failing persistence.
            return new byte[0];
        }
    }

    public void fromBytes(byte[] bytes) {
        try {
            synchronized (Log.class) {
                // Restored text goes in front of anything logged since start, then trim keeps only
                // the newest part.
                text = new StringBuffer(new String(bytes, Application.encoding)).append(text.toString());
                trim();
            }
        } catch (Exception e) {
            System.out.println("Error reading log: " + e.toString());
        }
    }
}
