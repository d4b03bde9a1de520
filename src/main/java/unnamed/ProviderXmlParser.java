/*
 * Builds an ItemList of providers from XML bytes decoded with Application.encoding. <p> elements
 * become Provider objects with an id, a name and optional min and max amounts, their <f> children
 * become MaskedField entries, and <p-g> elements wrap the providers inside them in a
 * ProviderGroup. The target list travels through a static field: the constructor stores it, the
 * static parseDocument fills it and parseWith returns it, so calls must run one at a time and the
 * constructor must come first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.cylavik.j2me.Application;

public final class ProviderXmlParser {

    /**
     * The instance is discarded; its only effect is setting the static providers field.
     */
    private ProviderXmlParser(ItemList p) {
        providers = p;
    }

    public static ItemList parse(byte[] data) {
        return parseWith(data, new DefaultItemList());
    }

    public static ItemList parseWith(byte[] data, ItemList newProviders) {
        try {
            if (data == null) {
                throw new Exception("Data is null!");
            }
            if (newProviders == null) {
                throw new Exception("Providers == null!");
            }
            // Must precede parseDocument, which reads providers rather than taking the list as an
            // argument.
            new ProviderXmlParser(newProviders);
            InputStreamReader in = new InputStreamReader(new ByteArrayInputStream(data), Application.encoding);
            parseDocument(in);
            return providers;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Shared by all calls; holds the list last given to the constructor, and it is what parseWith
     * returns.
     */
    private static ItemList providers = null;

    private static void parseDocument(InputStreamReader in) {
        Container group = null;
        Provider provider = null;
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(in);
            while (true) {

                parser.next();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals("p")) {
                        provider = new Provider();
                        // Integer.valueOf throws NumberFormatException for a missing or
                        // non-numeric i attribute, which ends the parse.
                        provider.setId(Integer.valueOf(parser.getAttributeValue(null, "i")));
                        provider.setName(parser.getAttributeValue(null, "n"));
                        if (parser.getAttributeValue(null, "min") != null) {
                            provider.setMin(new Amount(parser.getAttributeValue(null, "min")));
                        }
                        if (parser.getAttributeValue(null, "max") != null) {
                            provider.setMax(new Amount(parser.getAttributeValue(null, "max")));
                        }
                    } else if (tagName.equals("p-g")) {
                        group = new ProviderGroup();
                        group.setName(parser.getAttributeValue(null, "n"));
                    } else if (tagName.equals("f") && provider != null) {
                        ProviderField field = new MaskedField();
                        field.setName(parser.getAttributeValue(null, "n"));
                        field.setLabel(parser.getAttributeValue(null, "c"));
                        if (parser.getAttributeValue(null, "t") != null) {
                            // Type defaults to 1 when t is absent.
                            field.setType(Integer.valueOf(parser.getAttributeValue(null, "t")).intValue());
                        } else {
                            field.setType(1);
                        }
                        field.setMask(parser.getAttributeValue(null, "m"));
                        field.setHint(parser.getAttributeValue(null, "p"));
                        if (parser.getAttributeValue(null, "r") != null) {
                            // Any positive r means required, e.g. r="0" gives false and r="2"
                            // true; with no r the field is required.
                            field.setRequired(Integer.valueOf(parser.getAttributeValue(null, "r")).intValue() > 0);
                        } else {
                            field.setRequired(true);
                        }
                        provider.addItem(field);
                    }
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();
                    if ("p".equals(tagName) && provider != null) {
                        // A provider inside an open group goes into that group, which reaches the
                        // list only at </p-g>; others go straight to the list, so list order
                        // follows the closing tags.
                        if (group != null) {
                            group.addItem(provider);
                        } else {
                            providers.addProvider(provider);
                        }
                        provider = null;
                    } else if ("p-g".equals(tagName) && group != null) {
                        providers.addProvider(group);
                        group = null;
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
        throw (T) thrown;
    }

}
