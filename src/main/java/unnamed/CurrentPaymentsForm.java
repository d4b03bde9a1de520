/*
 * Lists the queue's current payments with commands to start or delete the selected one; after
 * either call succeeds the list is reloaded and a message names the payment, while a refusal from
 * the queue is shown as an error.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import ru.cylavik.j2me.Application;

/** Текущие платежи: провести или удалить выбранный. */
public final class CurrentPaymentsForm extends ResultsForm {

    private static final Command startCommand = new Command("Провести", Command.OK, 0);
    private static final Command deleteCommand = new Command("Удалить", Command.OK, 1);

    public CurrentPaymentsForm(Navigable parent) {
        super("Текущие платежи", parent);
        addCommand(startCommand);
        addCommand(deleteCommand);
    }

    protected void loadPayments() {
        addAll(Application.getPaymentQueue().getCurrentPayments());
    }

    protected void onCommand(Command c) {
        Payment p = getSelected();
        if (p == null)
            return;
        try {
            // Any command other than startCommand is handled as a delete.
            if (c == startCommand)
                Application.getPaymentQueue().process(p);
            else
                Application.getPaymentQueue().delete(p);
            // Reloads before showing the message so the list reflects the queue's change.
            reload();
            Application.showInfo("Платеж [" + p.getPaymentId() + "] "
                    + (c == startCommand ? "поставлен на проведение." : "удален."), this);
        } catch (Exception e) {
            Application.showError(e.getMessage(), this);
        }
    }
}
