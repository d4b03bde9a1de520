/*
 * Holds one commission scheme: a name, the provider ids it covers and amount thresholds kept
 * sorted so that findRange can take the first match. Every addThreshold re-sorts, addProviderId
 * can move a provider out of the other commissions of the owning list, and writeXml writes the
 * whole scheme in compact tags.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** Комиссия: пороги по сумме и провайдеры, к которым она применяется. */
public final class Commission {

    public String name = null;
    /** Пороги (Threshold), по возрастанию суммы; порог с суммой 0 действует для любой суммы */
    public Vector thresholds = new Vector();

    private Vector providerIds = new Vector();
    /**
     * Owning list, which addProviderId walks when exclusive; when it is null, exclusivity is
     * skipped.
     */
    private CommissionList list;

    public Commission(CommissionList list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void addThreshold(Threshold threshold) {
        thresholds.addElement(threshold);
        updateThresholds();
    }

    /** Есть ли другой порог с той же суммой */
    public boolean hasThreshold(Threshold range, Amount limit) {
        for (Enumeration e = thresholds.elements(); e.hasMoreElements();) {
            Threshold t = (Threshold) e.nextElement();
            // Compares limits by their text, so two amounts match only when they print the same;
            // the threshold being edited is passed as range and skipped.
            if (t != range && t.getLimit() != null && t.getLimit().toString().equals(limit.toString()))
                return true;
        }
        return false;
    }

    /** Упорядочивает пороги по сумме */
    public void updateThresholds() {
        // Insertion sort, stable for equal limits; isBefore keeps every zero-limit threshold after
        // all non-zero ones, e.g. limits 0, 5000, 1000 become 1000, 5000, 0.
        for (int i = 1; i < thresholds.size(); i++) {
            Threshold t = (Threshold) thresholds.elementAt(i);
            int j = i;
            while (j > 0 && isBefore(t, (Threshold) thresholds.elementAt(j - 1))) {
                thresholds.setElementAt(thresholds.elementAt(j - 1), j);
                j--;
            }
            thresholds.setElementAt(t, j);
        }
    }

    private static boolean isBefore(Threshold a, Threshold b) {
        if (a.getLimit().isZero())
            return false;
        return b.getLimit().isZero() || a.getLimit().isLessThan(b.getLimit());
    }

    /** Порог, действующий для суммы */
    public CommissionRange findRange(Amount amount) {
        for (Enumeration e = thresholds.elements(); e.hasMoreElements();) {
            Threshold t = (Threshold) e.nextElement();
            // The first threshold whose limit is at least the amount wins, with zero acting as no
            // limit: with limits 1000, 5000, 0, an amount of 3000 gets the 5000 threshold and 7000
            // gets the zero one; null only if nothing matches.
            if (t.getLimit().isZero() || amount.isLessOrEqual(t.getLimit()))
                return (CommissionRange) t;
        }
        return null;
    }

    /**
     * Добавляет провайдера.
     * @param exclusive убрать провайдера из других комиссий списка
     */
    public void addProviderId(Integer id, boolean exclusive) {
        if (exclusive && list != null) {
            for (Enumeration e = list.elements(); e.hasMoreElements();) {
                Commission other = (Commission) e.nextElement();
                if (other != this)
                    other.removeProvider(id);
            }
        }
        // Duplicates are ignored, so adding an id twice keeps one entry.
        if (!providerIds.contains(id))
            providerIds.addElement(id);
    }

    public void removeProvider(Integer id) {
        providerIds.removeElement(id);
    }

    public boolean hasProvider(Integer id) {
        return providerIds.contains(id);
    }

    void writeXml(StringBuffer sb) {
        sb.append("\n<c n=\"").append(FormatUtils.escapeXml(name)).append("\">");
        for (Enumeration e = providerIds.elements(); e.hasMoreElements();)
            sb.append("<p-i>").append(e.nextElement()).append("</p-i>");
        for (Enumeration e = thresholds.elements(); e.hasMoreElements();) {
            Threshold t = (Threshold) e.nextElement();
            sb.append("<t><t-t>").append(t.getType()).append("</t-t><c-a>").append(t.getValue())
                    .append("</c-a><t-a>").append(t.getLimit()).append("</t-a></t>");
        }
        sb.append("</c>");
    }
}
