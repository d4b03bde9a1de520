/*
 * Groups payment commands that are sent together, along with a body text and signed/verified
 * flags, and applies each outcome to all of them. Every method walks commands in order and casts
 * each element to PaymentCommand, so the vector must hold only those. The error handlers set the
 * message, change the payment's status or retry state, then save it through PaymentStore. They
 * swallow save exceptions, so one failed save does not stop the rest. markSent changes state
 * without saving.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import ru.cylavik.j2me.Application;

public final class Request {

    public Session      session     = null;
    /**
     * Filled by callers; every loop keeps this order, and so does the output of getCommandLines.
     */
    public Vector       commands    = new Vector();
	public String       body        = null;
	public boolean      signed      = false;
	public boolean      verified    = false;

	public Request(boolean signed, boolean verified) {
		this.signed      = signed;
		this.verified    = verified;
	}

	public Request(String body, boolean signed, boolean verified) {
		this(signed, verified);
		this.body = body;
    }

    public final Vector getCommandLines() {

        // Collects the line of every command
        Vector results = new Vector();
        for (Enumeration i = this.commands.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();

            Object line = entry.buildRequest();
            // Inserting at size() appends, so line n matches command n.
            results.insertElementAt(line, results.size());
        }
        return results;
    }

    public final void setErrorMessage(String message) {

        // Gives every payment the error message and saves it
        for (Enumeration i = this.commands.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();

            Payment payment = entry.payment;
            payment.setErrorMessage(message);
            try {
                PaymentStore.savePayment(entry.payment);
            }
            catch (Exception ex) {
            }
        }
    }

    public final void pollAll() {

        // Walks through the entries without acting on them
        for (Enumeration i = this.commands.elements(); i.hasMoreElements();) {
            i.nextElement();
        }
    }

    public final void markSent() {

        // Marks every payment as sent
        for (Enumeration i = this.commands.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();
            // Unlike the error handlers, nothing is saved to PaymentStore here.
            entry.payment.setSent(true);
        }
    }

    public final void onAnswerError(String message) {

        // Gives every payment the error message, updates its status and saves it
        for (Enumeration i = this.commands.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();

            Payment tx = entry.payment;
            tx.setErrorMessage(message);
            // A payment still at status 0 fails at once with status 4 and error code 1024; any
            // other status goes to retryOrFail.
            if (0 == tx.getStatus()) {
                tx.setStatus(4);
                tx.setErrorCode(new Integer(1024));
                tx.setErrorMessage(message);
            }
            else {
                tx.retryOrFail();
            }

            try {
                PaymentStore.savePayment(entry.payment);
            }
            catch (Exception ex) {
            }
        }
    }

    public final void onConnectionError(String message) {
        for (Enumeration i = this.commands.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();

            Payment tx = entry.payment;
            tx.setErrorMessage(message);
            if (0 == tx.getStatus()) {

                // Counts the attempt and gives up after the configured maximum
                tx.incrementTryCount();
                // The count is raised before the check. With a maximum of 3, the third failure
                // reaches 3 and fails the payment with status 4 and code 200, while the first two
                // only delay it by the queue error delay. A maximum of 0 or 1 fails on the first
                // error.
                if (tx.getTryCount() >= Application.getSettings().getMaximumStartTryCount()) {
                    Log.warn("START #" + tx.getPaymentId().toString() + ": To many tries (" + tx.getTryCount() + ")");
                    tx.setStatus(4);
                    tx.setErrorCode(new Integer(200));
                    tx.setErrorMessage(message);
                }
                else {
                    tx.delay(Application.getSettings().getQueueErrorDelay());
                }
            }
            else {
                tx.retryOrFail();
            }

            try {
                PaymentStore.savePayment(entry.payment);
            }
            catch (Exception ex) {
            }
        }
    }
}
