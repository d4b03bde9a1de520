package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import ru.cylavik.j2me.Application;

public final class Request {

    public Session      session     = null;
    public Vector       requests    = new Vector();
	public String       baseUrl     = null;
	public boolean      keepAlive   = false;
	public boolean      verbose     = false;

	public Request(boolean keepAlive, boolean verbose) {
		this.keepAlive   = keepAlive;
		this.verbose     = verbose;
	}

	public Request(String baseUrl, boolean keepAlive, boolean verbose) {
		this(keepAlive, verbose);
		this.baseUrl = baseUrl;
    }

    public final Vector getResults() {

        // Collects the result of every request entry
        Vector results = new Vector();
        for (Enumeration i = this.requests.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();

            Object commission = entry.buildRequest();
            results.insertElementAt(commission, results.size());
        }
        return results;
    }

    public final void sendAll(String txPin) {

        // Passes the PIN to every payment and saves it
        for (Enumeration i = this.requests.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();

            Payment commission = entry.payment;
            commission.setErrorMessage(txPin);
            try {
                RecordStoreCleaner.savePayment(entry.payment);
            }
            catch (Exception ex) {
            }
        }
    }

    public final void pollAll() {

        // Walks through the entries without acting on them
        for (Enumeration i = this.requests.elements(); i.hasMoreElements();) {
            i.nextElement();
        }
    }

    public final void abortAll() {

        // Marks every payment as aborted
        for (Enumeration i = this.requests.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();
            entry.payment.setSent(true);
        }
    }

    public final void sendBuffered(String txPin) {

        // Passes the PIN to every payment, updates its status and saves it
        for (Enumeration i = this.requests.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();

            Payment tx = entry.payment;
            tx.setErrorMessage(txPin);
            if (0 == tx.getStatus()) {
                tx.setStatus(4);
                tx.setErrorCode(new Integer(1024));
                tx.setErrorMessage(txPin);
            }
            else {
                tx.retryOrFail();
            }

            try {
                RecordStoreCleaner.savePayment(entry.payment);
            }
            catch (Exception ex) {
            }
        }
    }

    public final void sendWithRetry(String txPin) {
        for (Enumeration i = this.requests.elements(); i.hasMoreElements();) {
            PaymentCommand entry = (PaymentCommand) i.nextElement();

            Payment tx = entry.payment;
            tx.setErrorMessage(txPin);
            if (0 == tx.getStatus()) {

                // Counts the attempt and gives up after the configured maximum
                tx.incrementTryCount();
                if (tx.getTryCount() >= Application.getSettings().getMaximumStartTryCount()) {
                    Log.warn("START #" + tx.getPaymentId().toString() + ": To many tries (" + tx.getTryCount() + ")");
                    tx.setStatus(4);
                    tx.setErrorCode(new Integer(200));
                    tx.setErrorMessage(txPin);
                }
                else {
                    tx.delay(Application.getSettings().getQueueErrorDelay());
                }
            }
            else {
                tx.retryOrFail();
            }

            try {
                RecordStoreCleaner.savePayment(entry.payment);
            }
            catch (Exception ex) {
            }
        }
    }
}
