/*
 * Models a payment destination with an optional numeric id, an ordered list of fields, and minimum
 * and maximum amounts. These default to Amount(1, 0) and Amount(100000, 0). The commission is
 * looked up from the application's commission list on each call. appendXml writes the provider as
 * a p element with i, n, min and max attributes, followed by each field's own XML.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import ru.cylavik.j2me.Application;

public final class Provider extends NamedElement implements Destination {

    private Integer providerId; 
    private Vector items;
    private Amount minAmount;
    private Amount maxAmount;

    public Provider() {
        this.providerId = null;
        this.items = new Vector();
        this.minAmount = new Amount(1L, 0L);
        this.maxAmount = new Amount(100000L, 0L);
    }

    public String getName() {
        // The id string is the fallback for a missing name, so the id must be set before an
        // unnamed provider is asked for its name.
        return super.getName() == null ? providerId.toString() : super.getName();
    }

    public void setId(Integer id) {
        providerId = id;
    }

    public Integer getId() {
        return providerId;
    }

    public void addItem(ProviderField item) {
        items.insertElementAt(item, items.size());
    }

    /**
     * This is a linear scan, so with duplicate names the first added field wins, and an unknown
     * name gives null.
     */
    public ProviderField findItem(String name) {
        final Enumeration en = items.elements();
        while (en.hasMoreElements()) {
            final ProviderField item = (ProviderField) en.nextElement();
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    public Vector getItems() {
        return items;
    }

    public Commission getCommission() {
        // The result is not cached, so changes to the commission list show up on the next call.
        return Application.getCommissionList().findByProviderId(providerId);
    }

    public void appendXml(StringBuffer result) {
        result.append("\n<p");
        // Null attributes are left out. The n attribute is always written once the id is set,
        // because getName then never returns null.
        if (providerId != null) {
            result.append(" i=\"" + providerId.toString() + "\"");
        }
        if (getName() != null) {
            result.append(" n=\"" + FormatUtils.escapeXml(getName()) + "\"");
        }
        if (minAmount != null) {
            result.append(" min=\"" + minAmount.toString() + "\"");
        }
        if (maxAmount != null) {
            result.append(" max=\"" + maxAmount.toString() + "\"");
        }
        result.append(">");
        // Fields are written in insertion order.
        final Enumeration en = items.elements();
        while (en.hasMoreElements()) {
            final ProviderField item = (ProviderField) en.nextElement();
            item.appendXml(result);
        }

        result.append("</p>");
    }

    public Amount getMin() {
        return minAmount;
    }

    public void setMin(Amount minAmount) {
        this.minAmount = minAmount;
    }

    public Amount getMax() {
        return maxAmount;
    }

    public void setMax(Amount maxAmount) {
        this.maxAmount = maxAmount;
    }
}
