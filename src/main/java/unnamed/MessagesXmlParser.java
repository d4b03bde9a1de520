/*
 * Decodes XML bytes with Application.encoding and adds one Message per <m> element to the given
 * InfoHolder, without clearing what it already holds. The id and date come from the id and d
 * attributes, the read flag from r, and the body from the element's text. A private instance
 * carries the holder into the event loop.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.cylavik.j2me.Application;

public final class MessagesXmlParser {

    private InfoHolder messages = null;

    public static void parseInto(InfoHolder newMessages, byte[] data) {
        try {
            if (data == null) {
                throw new Exception("XML data is null!");
            }
            if (newMessages == null) {
                throw new Exception("Messages == null!");
            }
            InputStreamReader in = new InputStreamReader(new ByteArrayInputStream(data), Application.encoding);
            new MessagesXmlParser(newMessages).parseDocument(in);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private MessagesXmlParser(InfoHolder m) {
        messages = m;
    }

    private void parseDocument(InputStreamReader in) {
        String text = null;
        Message message = null;
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(in);
            while (true) {
                parser.next();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("m".equals(tagName)) {
                        message = new Message();
                        // A missing or non-numeric id attribute makes parseInt throw, which aborts
                        // the whole parse; messages added before it stay in the holder.
                        message.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                        message.date = FormatUtils.parseDate(parser.getAttributeValue(null, "d"));
                        // Only the presence of r counts: r="0" still marks the message read.
                        if (parser.getAttributeValue(null, "r") != null) {
                            message.read = true;
                        }
                        // Reset so text from before this element cannot become its body; an empty
                        // <m/> ends with a null body.
                        text = null;
                    }
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();
                    if ("m".equals(tagName) && message != null) {
                        // The body is the last text event seen before </m>.
                        message.text = text;
                        messages.addMessage(message);
                        message = null;
                    }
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
        // The cast is erased at run time, so the original throwable leaves unchanged; callers
        // write throw sneakyThrow(...) only so the compiler sees the branch end.
        throw (T) thrown;
    }
}
