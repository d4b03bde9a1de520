/*
 * A Vector of Ordered elements that refresh sorts in place with an insertion sort driven by
 * compareTo.
 */
package unnamed;

import java.util.Vector;

/** Список платежей. */
public final class PaymentList extends Vector {

    /** Упорядочивает платежи по дате создания */
    public synchronized void refresh() {
        for (int i = 1; i < size(); i++) {
            Ordered p = (Ordered) elementAt(i);
            int j = i;
            // The strict > leaves equal elements in their original order, so the sort is stable;
            // an already sorted list needs only size-1 comparisons.
            while (j > 0 && ((Ordered) elementAt(j - 1)).compareTo(p) > 0) {
                setElementAt(elementAt(j - 1), j);
                j--;
            }
            setElementAt(p, j);
        }
    }
}
