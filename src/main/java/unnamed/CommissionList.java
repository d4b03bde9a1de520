/*
 * Keeps commissions in a Vector and turns the whole list into XML, which serves both as a request
 * parameter and as the stored byte form. toXml wraps each Commission's own writeXml output in a
 * c-l root element. appendParams URL-encodes that XML, toBytes encodes it with the application
 * encoding, and fromBytes hands bytes to CommissionsXmlParser to fill this list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import ru.cylavik.j2me.Application;

/** Список комиссий. */
public final class CommissionList extends Vector implements Persistable {

    public void addCommission(Commission commission) {
        addElement(commission);
    }

    public void removeCommission(Commission commission) {
        removeElement(commission);
    }

    /** Комиссия провайдера или null */
    public Commission findByProviderId(Integer providerId) {
        for (Enumeration e = elements(); e.hasMoreElements();) {
            Commission c = (Commission) e.nextElement();
            // Returns the first match in list order, so if two commissions accept the same
            // provider the earlier one wins; an empty list gives null.
            if (c.hasProvider(providerId))
                return c;
        }
        return null;
    }

    private String toXml() {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>\n<c-l>");
        for (Enumeration e = elements(); e.hasMoreElements();)
            ((Commission) e.nextElement()).writeXml(sb);
        return sb.append("\n</c-l>").toString();
    }

    /** Параметр запроса с комиссиями в XML */
    public void appendParams(StringBuffer request) {
        request.append("&commissions=").append(Encoder.encode(toXml()));
    }

    public byte[] toBytes() {
        try {
            return toXml().getBytes(Application.encoding);
        } catch (Exception e) {
            // rethrow lets a checked encoding exception escape without a throws clause; it never
            // returns normally, and the throw satisfies the compiler.
            throw rethrow(e);
        }
    }

    public void fromBytes(byte[] bytes) {
        CommissionsXmlParser.parseInto(this, bytes);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged.
        throw (T) thrown;
    }
}
