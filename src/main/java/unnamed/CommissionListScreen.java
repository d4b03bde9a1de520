/*
 * Lists the application's commissions, numbered from 1, and sends the user on from there.
 * Selecting an item opens its thresholds screen. The add command opens the name-entry form. The
 * delete and apply-to-all commands open confirmation dialogs for the highlighted commission. show
 * always rebuilds the items from Application.getCommissionList() first, and loadItems records each
 * list position in the commissions table so that onSelect and onCommand can map a selected index
 * back to its Commission.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;

import ru.cylavik.j2me.Application;

/**
 * Меню списка комиссий.
 */
public final class CommissionListScreen extends ListScreen {
    
    /**
     * Maps a list position, boxed as an Integer, to the Commission shown at that position;
     * loadItems fills it.
     */
    private Hashtable commissions = new Hashtable();
    private Destination     operator    = null;
    
    private Command deleteCommand   = new Command("Удалить", Command.OK, 1);
    private Command applyAllCommand = new Command("Применить ко всем провайдерам", 
                                                  Command.OK, 2);
    private static final Command addCommand     = 
        new Command("Добавить", Command.OK, 0);

    /**
     * Создает новый объект <code>CommissionListScreen</code>.
     * 
     * @param parentScreen <code>Navigable</code> объект.
     */
    public CommissionListScreen(Navigable parentScreen) {
        super("Список комиссий:", parentScreen);
        operator = null;
        addCommand(addCommand);
        // Whether the delete and apply-all commands exist is decided once, here, from the size of
        // the list when the screen is built.
        if (Application.getCommissionList().size() > 0) {
            addCommand(deleteCommand);
            addCommand(applyAllCommand);
        }
    }
    
    /** 
     * Заполняет список комиссий.
     * 
     * @override
     */
    public final void loadItems() {
        // Очищаем список от предыдущих элементов.
        while (size() > 0) {
            delete(0);
        }
        
        // Вставляем комиссии из списка комиссий.
        Commission commission;
        int i = 0;
        // i starts at 0 so the table key equals the list position, while the label shows i + 1:
        // the first commission is stored under key 0 and displayed as "1. name".
        for (final Enumeration e = Application.getCommissionList().elements(); e.hasMoreElements(); ++i) {
            commission = (Commission)e.nextElement();
            commissions.put(new Integer(i), commission);
            insert(i, Integer.toString(i + 1) + ". " +
                        commission.getName(), null);
        }        
    }
    
    /**
     * Заполняет список и отображает текущую форму.
     * 
     * @override
     */
    public final void show() {
        loadItems();
        super.show();
    }
    
    /**
     * @override
     */
    protected final void onSelect(int index) {
        // A position with no stored commission gives null, and then no screen is opened.
        Commission commission = (Commission)commissions.get(new Integer(index));
        if (commission == null) {
            return;
        }
        
        new ThresholdListScreen(this, commission).show();
    }

    /**
     * @override
     */
    protected final void onCommand(Command command) {
        if (command == addCommand) {
            new CommissionNameScreen(this).show();
        }
        else if (command == deleteCommand || command == applyAllCommand) {
            // Выбранная комиссия
            final Commission commission = 
                (Commission)commissions.get(new Integer(getSelectedIndex()));
            if (commission == null) {
                return;
            }
            
            if (command == deleteCommand) {
                // Удаление выбранной комиссии.
                new DeleteCommissionDialog(this, commission).show();
            } else if (command == applyAllCommand) {
                // Установка комиссии со всеми порогами для всех
                // операторов
                new ConfirmCommissionDialog(this, commission).show();
            }
        }
    }
}
