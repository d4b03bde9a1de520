/*
 * Shows an error text with a single exit command and offers no way back to another screen.
 * commandAction ignores which command arrived and always exits the application.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ru.cylavik.j2me.Application;

/** Экран ошибки, из которого можно только выйти. */
public final class FatalErrorAlert extends Form implements CommandListener {

    private Command exitCommand = new Command("Выход", Command.EXIT, 0);

    /**
     * The argument is shown as the body text; the form title is always the fixed error title.
     */
    public FatalErrorAlert(String title) {
        super("Ошибка");
        append(new StringItem(null, title));
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        Application.exitApp();
    }
}
