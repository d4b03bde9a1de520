/*
 * Asks whether to exit while unfinished payments are queued and shows their count. Confirming
 * exits the application; cancelling returns to the screen passed as next.
 */
package unnamed;

import ru.cylavik.j2me.Application;

/** Подтверждение выхода при незавершенных платежах. */
public final class ExitConfirmAlert extends ConfirmAlert {

    public ExitConfirmAlert(Navigable next, int activeCount) {
        super(next, "Выход", "В очереди незавершенных платежей: " + activeCount
                + ".\nОни будут проведены при следующем запуске.\nВыйти из программы?", "Выход");
    }

    public void onConfirm() {
        Application.exitApp();
    }
}
