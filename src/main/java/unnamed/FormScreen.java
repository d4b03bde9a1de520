/*
 * Base for forms that remember the screen they were opened from. The shared static back command,
 * when present, calls onBack, which re-shows the parent; every other command goes to the
 * subclass's onCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import ru.cylavik.j2me.Application;

/** Форма с возвратом на родительский экран. */
public abstract class FormScreen extends Form implements Navigable, CommandListener {

    /**
     * A single shared instance, also used by ListScreen; both classes compare commands by
     * identity, which relies on this one object.
     */
    public static final Command backCommand = new Command("Назад", Command.BACK, 0);

    private Navigable parent;

    public FormScreen(String title, Navigable parent) {
        this(title, parent, false);
    }

    /** @param noBack не добавлять команду возврата */
    public FormScreen(String title, Navigable parent, boolean noBack) {
        super(title);
        this.parent = parent;
        // Root screens without a parent, and screens with noBack set, get no back command; onBack
        // also does nothing when there is no parent.
        if (parent != null && !noBack)
            addCommand(backCommand);
        setCommandListener(this);
    }

    public void show() {
        Application.getDisplay().setCurrent(this);
    }

    public Navigable getParent() {
        return parent;
    }

    public void onBack() {
        if (parent != null)
            parent.show();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand)
            onBack();
        else
            onCommand(c);
    }

    protected abstract void onCommand(Command c);
}
