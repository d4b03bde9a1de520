/*
 * Form that takes a commission name and creates a commission from it. On save it appends a new
 * Commission to the application's commission list and stores the whole list under
 * Application.commissionsKey. It then opens a dialog for adding thresholds, whose parent is this
 * form's parent. A blank name shows an error and leaves the form open.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

/**
 * Класс формы ввода названия комиссии.
 */
final public class CommissionNameScreen extends FormScreen {
    
    private TextField nameField = new TextField("Наименование:", "", 50, TextField.ANY);
    private Command     saveCommand = 
        new Command("Сохранить", Command.OK, 0);
    
    /**
     * Создает новый объект <code>CommissionNameScreen</code>.
     * 
     * @param parentScreen parent screen.
     */
    public CommissionNameScreen(Navigable parentScreen) {
        super("Наименование:", parentScreen);
        addCommand(saveCommand);
        append(nameField);
    }
    
    /** @override */
    protected final void onCommand(Command command) {
        if (command != saveCommand) {
            return;
        }
        
        // Whitespace-only input counts as empty, but a name that passes is stored untrimmed.
        if (nameField.getString() == null || nameField.getString().trim().length() == 0) {
            Application.showError(
                "Вы ввели пустое наименование! Попробуйте еще раз.", 
                this);
        }
        else {
            try {
                // Создаем новую комиссию.
                final Commission commission = new Commission(Application.getCommissionList());
                commission.name = nameField.getString();
                Application.getCommissionList().add(commission);
                
                // The whole list is saved, not only the new entry. If saving throws, the
                // commission is already in the in-memory list and the error is shown over this
                // form.
                RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
                
                // Диалог добавления порогов к новой комиссии.
                new FillThresholdsDialog(getParent(), commission).show();
            }
            catch (Exception e) {
                Application.showError(e.getMessage(), this);
            }
        }
    }

}
