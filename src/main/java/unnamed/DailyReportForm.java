/*
 * Shows the day's request counter as text with a back command to the parent; it adds no other
 * commands, so onCommand ignores everything.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import ru.cylavik.j2me.Application;

/** Суммарная статистика за день. */
public final class DailyReportForm extends FormScreen {

    public DailyReportForm(Navigable parent) {
        super("Статистика за день", parent);
        append(Application.getRequestCounter().toString());
    }

    protected void onCommand(Command c) {
    }
}
