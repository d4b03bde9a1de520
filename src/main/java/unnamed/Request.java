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
            Command2 entry = (Command2) i.nextElement();

            Object commission = entry.getResult();
            results.insertElementAt(commission, results.size());
        }
        return results;
    }

    public final void sendAll(String txPin) {

        // Passes the PIN to every payment and saves it
        for (Enumeration i = this.requests.elements(); i.hasMoreElements();) {
            Command2 entry = (Command2) i.nextElement();

            Payment commission = entry.payment;
            commission.setPin(txPin);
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
            Command2 entry = (Command2) i.nextElement();
            entry.payment.setAborted(true);
        }
    }

    public final void sendBuffered(String txPin) {

        // Passes the PIN to every payment, updates its status and saves it
        for (Enumeration i = this.requests.elements(); i.hasMoreElements();) {
            Command2 entry = (Command2) i.nextElement();

            Payment tx = entry.payment;
            tx.setPin(txPin);
            if (0 == tx.getStatus()) {
                tx.setStatus(4);
                tx.setCode(new Integer(1024));
                tx.setPin (txPin);
            }
            else {
                tx.finish();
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
            Command2 entry = (Command2) i.nextElement();

            Payment tx = entry.payment;
            tx.setPin(txPin);
            if (0 == tx.getStatus()) {

                // Counts the attempt and gives up after the configured maximum
                tx.incrementTries();
                if (tx.getTries() >= Application.getSettings().getMaxAttempts()) {
                    Log.warn("START #" + tx.getId().toString() + ": To many tries (" + tx.getTries() + ")");
                    tx.setStatus(4);
                    tx.setCode(new Integer(200));
                    tx.setPin(txPin);
                }
                else {
                    tx.setCode(Application.getSettings().getChunkSize());
                }
            }
            else {
                tx.finish();
            }

            try {
                RecordStoreCleaner.savePayment(entry.payment);
            }
            catch (Exception ex) {
            }
        }
    }
}
