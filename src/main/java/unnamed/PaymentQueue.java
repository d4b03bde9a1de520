/*
 * Keeps two payment lists, current and accepted, stores each change through PaymentStore, and runs
 * a worker thread that turns due payments into one batched server request at a time. UI calls
 * (enqueue, process, delete, cancel) and the worker all lock the current list's monitor and notify
 * it, which wakes the worker early instead of after its one-second wait. start must run first: it
 * loads stored payments and prepares the transport. Status below 3 means active; finish moves a
 * payment to the accepted list on reaching status 3 and back when it leaves it.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import ru.cylavik.j2me.Application;

/** Очередь платежей: хранит платежи и проводит их на сервере в отдельном потоке. */
public final class PaymentQueue implements Runnable {

    /** Текущие платежи */
    public PaymentList payments = new PaymentList();
    /** Принятые (проведенные) платежи */
    public PaymentList doneList = new PaymentList();
    /**
     * Set once start has launched the worker.
     */
    public boolean started = false;

    /**
     * Read and written only under the payments monitor; the worker checks it at the top of each
     * loop.
     */
    private boolean stopped = false;
    private ConnectionHolder transport = null;

    public void start() throws Exception {
        PaymentStore.loadPayments(payments, doneList);
        transport = new ConnectionHolder();
        transport.addTracker(Application.getTrafficCounter());
        transport.signer = Application.getSigner();
        new Thread(this).start();
        started = true;
    }

    public void stop() {
        synchronized (payments) {
            stopped = true;
            payments.notifyAll();
        }
    }

    /** Ставит платеж в очередь */
    public void enqueue(Payment payment) throws Exception {
        synchronized (payments) {
            int max = Application.getSettings().getMaximumActivePayments();
            // Only payments with status below 3 count, so finished ones kept in the list do not
            // fill the queue.
            if (getActiveCount() >= max)
                throw new Exception("Очередь платежей заполнена (" + max + ")!");
            // Stored before it becomes visible to the worker.
            PaymentStore.savePayment(payment);
            payments.addElement(payment);
            payments.notifyAll();
        }
        // Counted as taken (1) after leaving the lock.
        Application.getRequestCounter().count(payment, 1);
    }

    /** Проводит отложенный, завершенный ошибкой или отмененный платеж */
    public void process(Payment payment) throws Exception {
        synchronized (payments) {
            if (!payment.isProcessable())
                throw new Exception("Платеж не может быть проведен.");
            // A finished payment starts over at status 0, so the next request is a fresh start and
            // the old transaction and error data must go.
            if (payment.isTerminal()) {
                payment.updateStatus(0);
                payment.setTransactionId(null);
                payment.setErrorCode(null);
                payment.setErrorMessage(null);
            }
            payment.setDelayed(false);
            payment.setSent(false);
            payment.clearDelayedUntil(null);
            PaymentStore.savePayment(payment);
            // Wakes the worker so the payment is sent without waiting out the poll interval.
            payments.notifyAll();
        }
    }

    /** Удаляет платеж, завершенный ошибкой или отмененный */
    public void delete(Payment payment) throws Exception {
        synchronized (payments) {
            if (!payment.isTerminal())
                throw new Exception("Удалить можно только платеж, завершенный ошибкой или отмененный.");
            payments.removeElement(payment);
            PaymentStore.deletePayment(payment);
        }
        // Counted as taken back (3).
        Application.getRequestCounter().count(payment, 3);
    }

    /** Отмечает проведенный платеж для отмены */
    public void cancel(Payment payment) throws Exception {
        synchronized (payments) {
            if (payment.getStatus() != 3 || !doneList.contains(payment))
                throw new Exception("Отменить можно только проведенный платеж.");
            // Only flags the payment; collect turns the flag into a cancel command on the next
            // pass, and finish clears it.
            payment.setSkipProcessing(true);
            PaymentStore.savePayment(payment);
            payments.notifyAll();
        }
    }

    public int getActiveCount() {
        int count = 0;
        synchronized (payments) {
            for (Enumeration e = payments.elements(); e.hasMoreElements();)
                if (((Payment) e.nextElement()).getStatus() < 3)
                    count++;
        }
        return count;
    }

    public PaymentList getCurrentPayments() {
        return payments;
    }

    public PaymentList getAcceptedPayments() {
        return doneList;
    }

    private static boolean isDue(Payment p, long now) {
        return p.getDelayedUntil() == null || p.getDelayedUntil().getTime() <= now;
    }

    /** Запрос из команд для платежей, которые пора проводить */
    private Request collect() {
        // Called by run under the payments monitor, so the lists do not change while commands are
        // chosen.
        Request request = new Request(true, true);
        long now = new Date().getTime();
        for (Enumeration e = payments.elements(); e.hasMoreElements();) {
            Payment p = (Payment) e.nextElement();
            // Active, not postponed and past any delay time; a null delay time means due at once.
            if (p.getStatus() < 3 && !p.isDelayed() && isDue(p, now))
                request.commands.addElement(new ProcessCommand(p));
        }
        for (Enumeration e = doneList.elements(); e.hasMoreElements();) {
            Payment p = (Payment) e.nextElement();
            if (p.isSkipProcessing() && isDue(p, now))
                request.commands.addElement(new CancelCommand(p));
        }
        return request;
    }

    public void run() {
        while (true) {
            Request request;
            synchronized (payments) {
                if (stopped)
                    return;
                request = collect();
                if (request.commands.size() == 0) {
                    try {
                        // Nothing is due: sleeps up to one second or until a notifyAll, then
                        // rechecks delays and the stop flag.
                        payments.wait(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
            }
            // Sent outside the lock so UI calls are not blocked during the network exchange.
            send(request);
        }
    }

    private void send(Request request) {
        try {
            Response response = transport.send(request);
            if (response == null)
                return;
            Vector answers = response.getAllItems();
            // Answers are matched to commands by position, so fewer answers than commands rejects
            // the whole batch.
            if (answers.size() < request.commands.size())
                throw new Exception("Неполный ответ сервера!");
            for (int i = 0; i < request.commands.size(); i++)
                ((PaymentCommand) request.commands.elementAt(i)).handleResponse((ResponseLine) answers.elementAt(i));
            // All answers are applied before any payment is moved or stored; if one throws, the
            // later ones are neither applied nor stored.
            for (Enumeration e = request.commands.elements(); e.hasMoreElements();)
                finish(((PaymentCommand) e.nextElement()).payment);
        } catch (IOException e) {
            Log.warn("Payment queue: " + e.toString());
            request.onConnectionError(e.getMessage());
        } catch (Exception e) {
            Log.warn("Payment queue: " + e.toString());
            request.onAnswerError(e.getMessage());
        }
    }

    /** Сохраняет платеж и переносит его в список по статусу */
    private void finish(Payment p) throws Exception {
        synchronized (payments) {
            // A payment still in the accepted list had a cancel command: its flag is cleared, and
            // if its status is no longer 3 it returns to the current list.
            if (doneList.contains(p)) {
                p.setSkipProcessing(false);
                if (p.getStatus() != 3) {
                    doneList.removeElement(p);
                    payments.addElement(p);
                }
            } else if (p.getStatus() == 3) {
                payments.removeElement(p);
                doneList.addElement(p);
                Application.getRequestCounter().count(p, 2);
                // Drops the oldest accepted payments, first in the list, from store and list: with
                // a limit of 50 and 51 entries, index 0 goes.
                while (doneList.size() > Application.getSettings().getMaximumStoredPayments()) {
                    PaymentStore.deletePayment((Payment) doneList.elementAt(0));
                    doneList.removeElementAt(0);
                }
            }
            PaymentStore.savePayment(p);
        }
    }
}
