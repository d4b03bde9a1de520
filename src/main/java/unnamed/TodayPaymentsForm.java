/*
 * Collects payments created today from both queue lists, current first and then accepted, for the
 * report.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import ru.cylavik.j2me.Application;

/** Все платежи, созданные сегодня. */
public final class TodayPaymentsForm extends ResultsForm {

    public TodayPaymentsForm(Navigable parent) {
        super("Все платежи за день", parent);
    }

    protected void loadPayments() {
        addToday(Application.getPaymentQueue().getCurrentPayments());
        addToday(Application.getPaymentQueue().getAcceptedPayments());
    }

    private void addToday(Vector list) {
        String today = FormatUtils.formatDate(new Date());
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                Payment p = (Payment) list.elementAt(i);
                // Dates are compared as dd.MM.yyyy text, so the time of day is ignored; payments
                // without a creation date are left out.
                if (p.getCreatedDate() != null && today.equals(FormatUtils.formatDate(p.getCreatedDate())))
                    payments.addElement(p);
            }
        }
    }
}
