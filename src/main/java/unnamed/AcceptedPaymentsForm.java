/*
 * Lists the queue's accepted payments and lets the user mark the selected one for cancellation.
 * The worker thread sends the cancel request later, so this form only reports that the mark was
 * set, or shows the queue's refusal message.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import ru.cylavik.j2me.Application;

/** Принятые (проведенные) платежи: выбранный можно отменить. */
public final class AcceptedPaymentsForm extends ResultsForm {

    private static final Command cancelCommand = new Command("Отменить платеж", Command.OK, 0);

    public AcceptedPaymentsForm(Navigable parent) {
        super("Принятые платежи", parent);
        addCommand(cancelCommand);
    }

    protected void loadPayments() {
        addAll(Application.getPaymentQueue().getAcceptedPayments());
    }

    protected void onCommand(Command c) {
        Payment p = getSelected();
        if (c == cancelCommand && p != null) {
            try {
                // Throws unless the payment is in the accepted list with status 3.
                Application.getPaymentQueue().cancel(p);
                Application.showInfo("Платеж [" + p.getPaymentId() + "] отмечен для отмены.", this);
            } catch (Exception e) {
                Application.showError(e.getMessage(), this);
            }
        }
    }
}
