/*
 * Timer task that polls the server for info messages newer than the highest stored id. It merges
 * any reply into the application's info holder and refreshes the main menu when the unread count
 * has grown. The constructor prepares the connection with the shared traffic counter and signer.
 * Errors are only logged, so each run is independent.
 */
package unnamed;

import java.util.TimerTask;

import ru.cylavik.j2me.Application;

/**
 * Таймер проверки уведомлений.
 *
 */
public final class InfoMessagesTask extends TimerTask {

    private ConnectionHolder fetcher = null;

    /**
     * Установка обработчика.
     */
    public InfoMessagesTask() {
        fetcher = new ConnectionHolder();
        fetcher.addTracker(Application.getTrafficCounter());
        fetcher.signer = Application.getSigner();

    }

    /**
     * Метод run, реализующий сервис фоновых задач.
     */
    public final void run() {
        // Captured before the fetch so the comparison after parsing detects newly arrived unread
        // messages.
        int unread = Application.getInfoHolder().countUnread();

        Request r = new Request("command=JT_INFO_MESSAGES&id=" +
                Application.getInfoHolder().maxId(), true, true);
        try {
            MessageQueue.parseResponse(fetcher.send(r));
            if (Application.getInfoHolder().countUnread() > unread) {
                Application.updateMainMenu();
            }
        } catch (Exception e) {
            // Catching everything keeps an exception from leaving run, which would terminate the
            // java.util.Timer thread and stop all later polls.
            Log.warn("Failed to get info messages: " + e.getMessage());
        }
    }
}
