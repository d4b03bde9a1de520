/*
 * Builds search results for a target and day count. It first gathers the queue's current and
 * accepted payments and keeps those whose target contains the search text and whose creation time
 * falls inside the period. It then asks the server for the same target over a matching date range.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import ru.cylavik.j2me.Application;

public final class PaymentSearchResults extends ResultsForm
{
    private String target;
    private int days;

    public PaymentSearchResults(Navigable parent, String target, int days)
    {
        super("Поиск платежа", parent);
        this.target = target;
        this.days = days;
    }

    protected final void loadPayments()
    {
        Vector list = new Vector();
        for (Enumeration e = Application.getPaymentQueue().getCurrentPayments().elements(); e.hasMoreElements(); list.addElement(e.nextElement()));
        for (Enumeration e = Application.getPaymentQueue().getAcceptedPayments().elements(); e.hasMoreElements(); list.addElement(e.nextElement()));
        // The cutoff is now minus days × 86,400,000 ms. For 7 days that is 604,800,000 ms back.
        // The long casts keep the product out of int range overflow.
        long minTime = (new Date()).getTime() - (long)days * 86400L * 1000L;
        Enumeration e = list.elements();
        do
        {
            if (!e.hasMoreElements())
                break;
            Payment p = (Payment)e.nextElement();
            String field = p.getTarget();
            // This is a substring match on the target, and the creation time must be strictly
            // after the cutoff.
            if (field != null && field.indexOf(target, 0) >= 0 && p.getCreatedDate().getTime() > minTime)
                super.payments.addElement(p);
        } while (true);
        // begin is days-1 days ago and end is today. For a 1-day period, both are today's date.
        Request req = new Request((new StringBuffer("command=JT_SEARCH_PAYMENT&target=")).append(target).append("&begin=").append(formatDate(days - 1)).append("&end=").append(formatDate(0)).toString(), true, true);
        loadFromServer(req);
    }

    private static String formatDate(int daysAgo)
    {
        Date date = new Date((new Date()).getTime() - (long)daysAgo * 86400L * 1000L);
        return FormatUtils.formatDate(date);
    }
}
