/*
 * Shows a text form with a confirm command and a cancel command, and handles both itself. Cancel
 * re-shows the parent screen; confirm calls the subclass's onConfirm, and no screen change happens
 * here after that call.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ru.cylavik.j2me.Application;

/** Запрос подтверждения: отмена возвращает на родительский экран. */
public abstract class ConfirmAlert extends Form implements Navigable, CommandListener {

    protected Navigable parent;

    private Command confirmCommand;
    /**
     * commandAction compares commands by identity, so each instance must keep its own command
     * objects.
     */
    private Command cancelCommand = new Command("Отмена", Command.BACK, 0);

    public ConfirmAlert(Navigable parent, String title, String text, String confirmLabel) {
        super(title);
        this.parent = parent;
        confirmCommand = new Command(confirmLabel, Command.OK, 0);
        append(new StringItem(null, text));
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        // Registering the form as its own listener sends both commands to commandAction.
        setCommandListener(this);
    }

    public void show() {
        Application.getDisplay().setCurrent(this);
    }

    public Navigable getParent() {
        return parent;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == confirmCommand)
            onConfirm();
        else if (c == cancelCommand)
            parent.show();
    }

    public abstract void onConfirm();
}
