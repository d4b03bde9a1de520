/*
 * Shows a cancellable progress form while a Request is sent over one transport shared by every
 * instance, then passes the Response to a handler or shows a notice. The constructor builds the
 * form and creates the shared transport the first time it is needed. If the request is signed or
 * verified, it also attaches a signer. start runs run on a new thread, which sends under a lock on
 * the transport, so only one task sends at a time. The cancel command sets flags that run checks
 * before and after sending, so a cancelled task shows no further screens.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import ru.cylavik.j2me.Application;

public final class ConnectionTask extends Form implements ProgressListener, Runnable, CommandListener {

    /** Progress gauge */
    private Gauge progressGauge = null;
    /** Form to return after response */
    private Displayable returnScreen = null;
    /** Will be used to process result */
    private ResponseHandler responseHandler = null;
    /** Executes the task */
    private static ConnectionHolder transport = null;
    /** Holds data to send */
    private Request request = null;
    /** Execution thread */
    private Thread worker = null;
    /** Whether user cancels the action */
    private boolean cancelled = false;
    /** (static) "cancel" command */
    private static Command cancelCommand = new Command("Отмена", Command.BACK, 0);

    /** Sends given data to server and processes the response */
    public ConnectionTask(Displayable returnScreen,
            Request request,
            String progressString,
            ResponseHandler responseHandler) {
        super("Отправка запроса на сервер");
        this.returnScreen = returnScreen;
        this.responseHandler = responseHandler;
        this.request = request;

        progressGauge = new Gauge(progressString, true, 100, 0);
        super.append(progressGauge);

        super.addCommand(cancelCommand);
        super.setCommandListener(this);

        // The transport is static and built only once. If building it fails it stays null, so run
        // reports an error, and the next task constructed tries again.
        if (transport == null) {
            Log.debug("Creating HTTP transport..");
            try {
                transport = new ConnectionHolder();
                transport.addTracker(Application.getTrafficCounter());
            } catch (Exception e) {
                Log.warn("Can't create HTTP transport: " + e.toString());
                transport = null;
            }
        }

        // The signer is attached only for a signed or verified request and only while none is set.
        // A failure is only logged, so a later task can try again.
        if ((transport != null) && (request.signed == true || request.verified == true) && (transport.signer == null)) {
            try {
                transport.signer = Application.getSigner();
            } catch (Exception e) {
                Log.warn("Can't set crypto engine: " + e.toString());
            }
        }
    }

    /** Starts the thread */
    public void start() {
        worker = new Thread(this);
        worker.start();
    }

    /** Updates gauge with ProgressListener message */
    public void setProgress(int percent) {
        if (!cancelled) {
            progressGauge.setValue(percent);
        }
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == cancelCommand) {
            cancelled = true;
            // The transport flag is raised only while this task is in the listener vector, between
            // run's registration and its clearing. A task still waiting for the lock relies on its
            // own flag and skips sending.
            if (transport != null && transport.listeners.contains(this)) { // break connection
                Log.debug("Cancelling request..");
                transport.cancelled = true;
                Log.debug("Cancelled.");
            }
            // With no return screen the user stays on this form.
            if (returnScreen != null) {
                Application.getDisplay().setCurrent(returnScreen);
            }
        }
    }

    public void run() {
        Application.getDisplay().setCurrent(this);
        // Either missing piece ends the task. The error is shown only if the user has not already
        // cancelled.
        if (transport == null || request == null) {
            if (!cancelled) {
                Application.showError("Запрос не может быть отправлен!", returnScreen);
            }
            Log.warn("Request not send: transport is null!");
            request = null;
            System.gc();
            return;
        }
        // Tasks queue on this lock, so requests go out one at a time.
        synchronized (transport) {
            transport.listeners.insertElementAt(this, transport.listeners.size());
            try {
                Log.info("ServerCommandProcessor - sending request..");
                Log.debug("Request: " + FormatUtils.toLogString(request.body));
                // If the user cancelled while this task waited for the lock, nothing is sent, and
                // the check below skips all handling of the null response.
                final Response response = cancelled ? null : transport.send(request);
                if (!cancelled) {
                    Log.debug("Response: " + FormatUtils.toLogString(response.getText()));
                    if (responseHandler != null) { // std processing
                        try {
                            Displayable d = responseHandler.createScreen(response);
                            if (d != null) {
                                // A Navigable screen displays itself. Any other screen is set on
                                // the display directly.
                                if (d instanceof Navigable) {
                                    ((Navigable) d).show();
                                } else {
                                    Application.getDisplay().setCurrent(d);
                                }
                            }
                            Log.info("Request was sent and processed.");
                        } catch (Exception e) {
                            // A handler failure shows its message and returns to the previous
                            // screen.
                            Application.showError(e.getMessage(), returnScreen);
                        }
                    } else {
                        Application.showInfo("Данные отправлены.", returnScreen);
                        Log.info("Request was sent, but not processed.");
                    }
                }
            } catch (Exception e) {
                if (!cancelled) {
                    Application.showError("Ошибка отправки запроса на сервер: " + e.getMessage(), returnScreen);
                }
                Log.warn("Error sending request: " + e.toString());
            }
            // This empties the whole vector, not just this task's entry.
            transport.listeners.removeAllElements();
        }
        // memory cleanup
        request = null;
        // Dropping the request and hinting a collection frees its body on memory-limited devices.
        System.gc();
    }
}
