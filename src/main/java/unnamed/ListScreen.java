/*
 * Base for implicit menus that fill their items on the first show and can refill them later with
 * reload. A selection goes to onSelect with the chosen index, the shared back command re-shows the
 * parent, and any other command goes to onCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import ru.cylavik.j2me.Application;

/** Меню: пункты загружаются при первом показе. */
public abstract class ListScreen extends List implements Navigable, CommandListener {

    private Navigable parent;
    /**
     * Set before loadItems runs, so repeated show calls load the items only once; reload ignores
     * this flag.
     */
    private boolean loaded = false;

    public ListScreen(String title, Navigable parent) {
        super(title, List.IMPLICIT);
        this.parent = parent;
        if (parent != null)
            addCommand(FormScreen.backCommand);
        setCommandListener(this);
    }

    public void show() {
        if (!loaded) {
            loaded = true;
            loadItems();
        }
        Application.getDisplay().setCurrent(this);
    }

    /** Заново заполняет список */
    public void reload() {
        int selected = getSelectedIndex();
        deleteAll();
        loadItems();
        // Keeps the old selection only if the new list still has that index; for example, index 4
        // is dropped after a reload to four items.
        if (selected >= 0 && selected < size())
            setSelectedIndex(selected, true);
    }

    public Navigable getParent() {
        return parent;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            // Skips onSelect on an empty list, where getSelectedIndex returns -1.
            if (getSelectedIndex() >= 0)
                onSelect(getSelectedIndex());
        } else if (c == FormScreen.backCommand) {
            // The back command is added only when there is a parent, so parent is non-null here.
            parent.show();
        } else {
            onCommand(c);
        }
    }

    protected abstract void loadItems();

    /** Выбор пункта списка; по умолчанию действия нет */
    protected void onSelect(int index) {
    }

    protected abstract void onCommand(Command c);
}
