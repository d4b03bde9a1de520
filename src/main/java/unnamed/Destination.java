/*
 * Describes a payment provider: its id, form fields, amount limits, commission and XML output.
 */
package unnamed;

import java.util.Vector;

/** A provider that takes payments. */
public interface Destination extends Direction {
    Integer    getId();
    Vector     getItems();
    void       addItem(ProviderField item);
    Amount     getMin();
    Amount     getMax();
    Commission getCommission();
    void       appendXml(StringBuffer result);
}
