/*
 * Shows a list of payments as a single choice group; subclasses fill payments from local lists in
 * loadPayments, and loadFromServer can add more from a server answer. Loading happens on the first
 * show, reload refills on demand, and getSelected maps the chosen row back to a payment because
 * rows are appended in payments order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

/** Список платежей отчета; платежи загружаются при первом показе. */
public abstract class ResultsForm extends FormScreen implements ResponseHandler {

    /** Платежи отчета */
    protected Vector payments = new Vector();
    /** Выбор платежа */
    private ChoiceGroup list = null;
    /**
     * Set before loading so later shows keep the list until reload is called.
     */
    private boolean loaded = false;

    public ResultsForm(String title, Navigable parent) {
        super(title, parent);
    }

    /** Заполняет payments */
    protected abstract void loadPayments();

    public void show() {
        if (!loaded) {
            loaded = true;
            loadPayments();
            fill();
        }
        super.show();
    }

    /** Загружает платежи заново */
    protected final void reload() {
        payments.removeAllElements();
        loadPayments();
        fill();
    }

    /** Добавляет к отчету платежи списка */
    protected final void addAll(Vector list) {
        // Copies while holding the source list's monitor, which PaymentQueue also holds for the
        // current list when changing it.
        synchronized (list) {
            for (int i = 0; i < list.size(); i++)
                payments.addElement(list.elementAt(i));
        }
    }

    /** Выбранный платеж или null */
    protected final Payment getSelected() {
        int i = list == null ? -1 : list.getSelectedIndex();
        // Null when nothing is listed or selected, or the index is past the end.
        return i >= 0 && i < payments.size() ? (Payment) payments.elementAt(i) : null;
    }

    private void fill() {
        deleteAll();
        // Cleared so getSelected returns null when the form shows only the empty note.
        list = null;
        if (payments.size() == 0) {
            append("Платежей нет.");
            return;
        }
        list = new ChoiceGroup("Платежи:", Choice.EXCLUSIVE);
        for (Enumeration e = payments.elements(); e.hasMoreElements();)
            list.append(describe((Payment) e.nextElement()), null);
        append(list);
    }

    private static String describe(Payment p) {
        Destination provider = Application.getProviderList().findProvider(p.getProviderId());
        StringBuffer sb = new StringBuffer();
        sb.append('[').append(p.getPaymentId()).append("] ").append(p.getStatusText());
        if (p.getCreatedDate() != null)
            sb.append(", ").append(FormatUtils.formatDate(p.getCreatedDate()));
        sb.append('\n').append(provider != null ? provider.getName() : String.valueOf(p.getProviderId()));
        if (p.getTarget() != null)
            sb.append(": ").append(p.getTarget());
        sb.append("\nСумма: ").append(p.getAmount()).append(", оператору: ").append(p.getTotalAmount());
        // getErrorDescription must return non-null here; an empty text adds no line.
        if (p.getErrorDescription().length() > 0)
            sb.append('\n').append(p.getErrorDescription());
        return sb.toString();
    }

    protected void onCommand(Command c) {
    }

    /** Запрашивает платежи с сервера: ответ (xmldata) добавляется к списку */
    protected final void loadFromServer(Request request) {
        new ConnectionTask(this, request, "Запрос платежей с сервера..", this).start();
    }

    /**
     * Runs on the answer to loadFromServer: checks the first line, parses xmldata in the
     * application encoding and merges the payments.
     */
    public Displayable createScreen(Response response) throws Exception {
        ResponseLine answer = response.getFirstItem();
        ResponseLineImpl.check(answer);
        String xml = answer.getParameter("xmldata");
        if (xml != null) {
            PaymentListParser parser = new PaymentListParser();
            parser.parse(new InputStreamReader(
                    new ByteArrayInputStream(xml.getBytes(Application.encoding)), Application.encoding));
            for (Enumeration e = parser.payments.elements(); e.hasMoreElements();) {
                Object p = e.nextElement();
                // Payments already listed, by equals, are not added twice, e.g. when a server
                // answer repeats a local payment.
                if (!payments.contains(p))
                    payments.addElement(p);
            }
        }
        fill();
        // Returns itself as the screen to show.
        return this;
    }
}
