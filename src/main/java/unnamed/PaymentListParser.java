/*
 * Reads payment records from an XML stream into Payment objects, in one of two modes picked by the
 * constructor. With a Payment argument, every recognised element fills that one object and <p>
 * tags are ignored. With no argument, each <p> starts a new PaymentImpl that is appended to
 * payments at its end tag. Leaf elements set status, flags, amounts, dates and ids, while <f>
 * elements holding <n> and <v> add named custom fields.
 */
package unnamed;

import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import java.util.Date;
import java.util.Vector;

public final class PaymentListParser {

    /**
     * Either the single target passed in or the record currently being built; null between records
     * in list mode.
     */
    public Payment payment = null;
    /**
     * Stays null in single-payment mode, which is what switches off the <p> handling in parse.
     */
    public Vector payments = null;
    
    public PaymentListParser(Payment p) {
        payment = p;
    }
    
    public PaymentListParser() {
        payments = new Vector();
    }
    
    public final void parse(InputStreamReader in) {
        String text = null;
        String fieldName = null;
        String fieldText = null;
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(in);
            while (true) {
                parser.next();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals("p") && payments != null) {
                        payment = new PaymentImpl();
                    }
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();
                    if ("p".equals(tagName) && payments != null) {
                        // Inserting at size() appends, so records keep document order.
                        payments.insertElementAt(payment, payments.size());
                        payment = null;
                    } else if ("f".equals(tagName)) {
                        // A field is stored only if a non-blank <n> was read; a missing or blank
                        // <v> stores an empty string. Both are reset so the next <f> starts fresh.
                        if (fieldName != null) {
                            payment.putField(fieldName, fieldText != null ? fieldText : "");
                        }
                        fieldName = null;
                        fieldText = null;
                    }
                    // Every end tag, including </p> and </f>, falls through to this check; their
                    // names match none of the leaf tags below, so only the leaf elements set
                    // anything.
                    if (text != null && text.trim().length() > 0) {
                        if ("s".equals(tagName)) {
                            // Flags are true only for the exact text, "1" for snd and d and "true"
                            // for ipfc, so "yes" or "0" give false.
                            payment.setStatus(Integer.parseInt(text.trim()));
                        } else if ("snd".equals(tagName)) {
                            payment.setSent("1".equals(text.trim()));
                        } else if ("d".equals(tagName)) {
                            payment.setDelayed("1".equals(text.trim()));
                        } else if ("ac".equals(tagName)) {
                            payment.applyAmount(new Amount(text), false);
                        } else if ("ds".equals(tagName)) {
                            // Dates are millisecond counts since the epoch, e.g. 1000 gives one
                            // second after it; the text is not trimmed before Long.parseLong.
                            payment.setCreatedDate(new Date(Long.parseLong(text)));
                        } else if ("df".equals(tagName)) {
                            payment.setFinishedDate(new Date(Long.parseLong(text)));
                        } else if ("ap".equals(tagName)) {
                            payment.applyClientAmount(new Amount(text), false);
                        } else if ("ec".equals(tagName)) {
                            payment.setErrorCode(Integer.valueOf(text));
                        } else if ("ed".equals(tagName)) {
                            payment.setErrorMessage(text);
                        } else if ("i".equals(tagName)) {
                            payment.setPaymentId(Integer.valueOf(text));
                        } else if ("pi".equals(tagName)) {
                            payment.setProviderId(Integer.valueOf(text));
                        } else if ("ti".equals(tagName)) {
                            payment.setTransactionId(Integer.valueOf(text));
                        } else if ("tc".equals(tagName)) {
                            payment.setTryCount(Integer.parseInt(text));
                        } else if ("erc".equals(tagName)) {
                            payment.setErrorCount(Integer.parseInt(text));
                        } else if ("ipfc".equals(tagName)) {
                            payment.setSkipProcessing("true".equals(text.trim())); 
                        } else if ("n".equals(tagName)) {
                            // Field name and value wait here until </f> stores them, so <n> and
                            // <v> may come in either order.
                            fieldName = text;
                        } else if ("v".equals(tagName)) {
                            fieldText = text;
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
