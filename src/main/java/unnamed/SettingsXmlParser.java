/*
 * Fills a Settings object from XML bytes decoded with Application.encoding. Generic <v n="name">
 * elements set named values, and the access-id, s-c, p-k and mpi elements set the access id,
 * certificate, private key and mpi keys. The target passes through a static field that the
 * constructor sets and the static parseDocument fills, so the constructor must run first and calls
 * must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.cylavik.j2me.Application;

public final class SettingsXmlParser {

    private SettingsXmlParser(Settings s) {
        settings = s;
    }

    public static Settings parse(byte[] data) {
        return parseWith(data, new SettingsStore());
    }

    public static Settings parseWith(byte[] data, Settings newSettings) {
        try {
            if (data == null) {
                throw new Exception("Data is null!");
            }
            if (newSettings == null) {
                throw new Exception("settings == null!");
            }
            // Stores newSettings in the static field; the instance itself is discarded.
            new SettingsXmlParser(newSettings);
            InputStreamReader in = new InputStreamReader(new ByteArrayInputStream(data), Application.encoding);
            parseDocument(in);
            return settings;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static Settings settings = null;

    private static void parseDocument(InputStreamReader in) {
        String text = null;
        String settingName = null;
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(in);
            while (true) {
                parser.next();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Clearing text here means only content right before an end tag, with no
                    // element between, counts.
                    text = null;
                    String tagName = parser.getName();
                    if ("v".equals(tagName)) {
                        settingName = parser.getAttributeValue(null, "n");
                    }
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();
                    // A <v> with no text fails this test and matches none of the branches below,
                    // so it sets nothing and its name stays until the next <v> replaces it.
                    if ("v".equals(tagName) && text != null) {
                        settings.setValue(settingName, text);
                        settingName = null;
                    } else if ("access-id".equals(tagName)) {
                        settings.setAccessId(text);
                    } else if ("s-c".equals(tagName)) {
                        settings.setValue(SettingsStore.KEY_CERTIFICATE, text);
                    } else if ("p-k".equals(tagName)) {
                        settings.setValue(SettingsStore.KEY_PRIVATE_KEY, text);
                    } else if ("mpi".equals(tagName)) {
                        settings.setValue(SettingsStore.KEY_MPI, text);
                    }
                    text = null;
                }
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            throw sneakyThrow(new Exception("Ошибка разбора XML:\n" + e.getMessage() +
                 " (строка " + Integer.toString(e.getLineNumber()) + " столбец " + Integer.toString(e.getColumnNumber()) + ")"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
