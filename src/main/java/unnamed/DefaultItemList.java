/*
 * Holds an ordered list of Destination providers and Container groups, indexing providers by id in
 * a map shared by all instances. fromBytes replaces that index and hands the data to
 * ProviderXmlParser with this list. toBytes writes each element's XML inside a p-l root, encoded
 * with Application.encoding. applyTo walks the list, descending into groups.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.cylavik.j2me.Application;

public final class DefaultItemList extends Vector implements ItemList {

    private static Hashtable providersById = new Hashtable();

    public void addProvider(Object provider) {
        // Elements keep insertion order. Only Destination elements are indexed, and a repeated id
        // replaces the earlier entry.
        super.insertElementAt(provider, super.size());
        if (provider instanceof Destination) {
            providersById.put(((Destination) provider).getId(), provider);
        }
    }

    /**
     * Lookups see providers added through any instance since the last fromBytes, because the map
     * is static.
     */
    public Destination findProvider(Integer providerId) {
        if (providerId == null) {
            Log.warn("Provider id=null!");
            return null;
        }
        return (Destination) providersById.get(providerId);
    }

    public int size() {
        return super.size();
    }

    public void fromBytes(byte[] data) {
        // Ids indexed before this load are no longer found.
        providersById = new Hashtable();
        ProviderXmlParser.parseWith(data, this);
    }

    public byte[] toBytes() {
        final StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\"?>");
        buf.append("\n<p-l>");
        final Enumeration en = super.elements();
        while (en.hasMoreElements()) {
            final Object provider = en.nextElement();
            if (provider instanceof Destination) {
                ((Destination) provider).appendXml(buf);
            } else {
                ((Container) provider).appendXml(buf);
            }
        }
        buf.append("\n</p-l>");
        try {
            // An unsupported encoding escapes as an undeclared checked exception.
            return buf.toString().getBytes(Application.encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            throw rethrow(e);
        }
    }

    public void applyTo(Commission commission) {
        // adds to given commission all providers / sub-providers from this list
        final Enumeration en = elements();
        while (en.hasMoreElements()) {
            final Object o = en.nextElement();
            // Each provider is removed from whatever commission currently lists it, then added to
            // the given one, so it ends up in only that commission.
            if (o instanceof Destination) {
                final Destination p = (Destination) o;
                Commission c = p.getCommission();
                if (c != null) {
                    c.removeProvider(p.getId());
                }
                commission.addProviderId(p.getId(), true); // allow this provider
            } else if (o instanceof Container) {
                ((Container) o).getItems().applyTo(commission);
            }
        }
    }

    /** Rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked after erasure, so the checked exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
