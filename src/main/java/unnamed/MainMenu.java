/*
 * Root menu with no parent, so it gets no back command. onSelect maps the five items by position,
 * so any change to the item order in loadItems needs the same change in the switch.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import ru.cylavik.j2me.Application;

/** Главное меню. */
public final class MainMenu extends ListScreen {

    public MainMenu() {
        super("Главное меню", null);
    }

    protected void loadItems() {
        insert(0, "Принять платеж", null);
        insert(1, "Отчеты", null);
        // The unread count appears in the label only when the info journal exists and has unread
        // messages; the label is rebuilt only when the list is loaded again.
        int unread = Application.getInfoHolder() != null ? Application.getInfoHolder().countUnread() : 0;
        insert(2, unread > 0 ? "Информация (" + unread + ")" : "Информация", null);
        insert(3, "Настройки", null);
        insert(4, "Выход", null);
    }

    protected void onSelect(int index) {
        switch (index) {
        case 0:
            new DirectionList(this).show();
            break;
        case 1:
            new ReportMenu(this).show();
            break;
        case 2:
            new InfoMessagesForm(this).show();
            break;
        case 3:
            new SettingsMenuScreen(this).show();
            break;
        case 4:
            Application.exitWithPaymentCheck(this);
            break;
        }
    }

    protected void onCommand(Command c) {
    }
}
