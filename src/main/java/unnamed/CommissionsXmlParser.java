/*
 * Builds a CommissionList from XML bytes decoded with Application.encoding. Each <c n="...">
 * element becomes a Commission built with the list, collecting provider ids from <p-i> children
 * and thresholds from <t> children whose <t-t>, <c-a> and <t-a> fill a CommissionRange. A
 * commission joins the list at its end tag. The public entry points only check inputs and wrap the
 * stream, while a private instance carries the target list into the event loop in parseDocument.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.cylavik.j2me.Application;

public final class CommissionsXmlParser {

    private CommissionList commissions = null;

    public static CommissionList parse(byte[] data) {
        CommissionList result = new CommissionList();
        parseInto(result, data);
        return result;
    }

    /**
     * Clears the given list before parsing, so its old entries are gone even when parsing then
     * fails partway and leaves only the commissions read so far. Null data or a null list throws
     * before the clear.
     */
    public static void parseInto(CommissionList result, byte[] data) {
        try {
            if (data == null) {
                throw new Exception("Commission data is null!");
            }
            if (result == null) {
                throw new Exception("Commissions == null!");
            }
            result.clear();
            InputStreamReader in = new InputStreamReader(new ByteArrayInputStream(data), Application.encoding);
            new CommissionsXmlParser(result).parseDocument(in);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private CommissionsXmlParser(CommissionList c) {
        commissions = c;
    }

    private void parseDocument(InputStreamReader in) {
        String text = null;
        Commission commission = null;
        Threshold rate = null;
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(in);
            while (true) {
                parser.next();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("c".equals(tagName)) {
                        commission = new Commission(commissions);
                        commission.name = parser.getAttributeValue(null, "n");
                    } else if ("t".equals(tagName)) {
                        rate = new CommissionRange();
                    }
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    // Text is kept until the next end tag consumes and resets it, so whitespace
                    // between tags is also caught here but dropped by the blank check below.
                    text = parser.getText();
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();
                    if ("c".equals(tagName)) {
                        commissions.addCommission(commission);
                        commission = null;
                    } else if ("t".equals(tagName)) {
                        commission.addThreshold(rate);
                        rate = null;
                    } else if (text != null && text.trim().length() > 0) {
                        if ("p-i".equals(tagName)) {
                            commission.addProviderId(Integer.valueOf(text), false);
                        } else if (rate != null) {
                            if ("t-t".equals(tagName)) {
                                rate.setType(Integer.parseInt(text));
                            } else if ("c-a".equals(tagName)) {
                                rate.setValue(new Amount(text));
                            } else if ("t-a".equals(tagName)) {
                                rate.setLimit(new Amount(text));
                            }
                        }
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
