/*
 * Reads an XML stream of <v n="name">value</v> elements and stores each pair straight into the
 * application-wide settings returned by Application.getSettings(). It pulls events from a
 * KXmlParser one at a time until end of document, keeping only the last text seen and the name
 * from the most recent v start tag. Parse failures are rethrown, undeclared, as an Exception whose
 * message carries the parser's line and column.
 */
package unnamed;

import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.cylavik.j2me.Application;

public final class ApplicationSettingsParser {

    public static void readSettings(InputStreamReader in) {
        String text = null;
        String settingName = null;
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(in);
            while (true) {
                parser.next();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Clearing text on every start tag means only character data directly before
                    // an end tag, with no element in between, can become a value.
                    text = null;
                    String tagName = parser.getName();
                    if ("v".equals(tagName)) {
                        settingName = parser.getAttributeValue(null, "n");
                    }
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();
                    // An empty element such as <v n="x"/> leaves text null, so nothing is stored
                    // and any earlier value for that name stays.
                    if ("v".equals(tagName) && text != null) {
                        Application.getSettings().setValue(settingName, text);
                        settingName = null;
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
