/*
 * Form for payment storage settings: amount-input mode, active queue size, number of completed
 * payments kept, start attempts and info-message period. The constructor fills each field from the
 * current Settings. On save, the values go into the same Settings object and are persisted under
 * Application.settingsKey. Application.updateInfoTimer is then called so that the new period takes
 * effect, and an info message returns the user to the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

/**
 * Форма настройки хранения платежей.
 */
final public class PaymentStorageScreen extends FormScreen {

    private Command saveCommand = 
        new Command("Сохранить", Command.OK, 0);
    
    /**
     * Captured once when the form is built; onCommand writes into this same object before saving
     * it.
     */
    private Settings settings = Application.getSettings();
    private ChoiceGroup amountModeGroup;
    private TextField  queueSizeField;
    private TextField  keepCompletedField;
    private TextField  attemptsField;
    private TextField  periodField;
    
    
    /**
     * Создает новый объект <code>PaymentStorageScreen</code>.
     * 
     * @param parentScreen parent screen.
     */
    public PaymentStorageScreen(Navigable parentScreen) {
        super("Хранение платежей", parentScreen);
        // The index of the exclusive choice is the input type value: 0 means amount from the
        // client, 1 means amount to the operator.
        amountModeGroup = new ChoiceGroup("Варианты ввода суммы", 
                                          Choice.EXCLUSIVE); 
        // The text limits are three characters here and for keepCompletedField, and two for
        // attemptsField and periodField.
        queueSizeField = new TextField("Размер очереди платежей", 
                Integer.toString(Application.getSettings().getMaximumActivePayments()), 3,
                TextField.NUMERIC);
        keepCompletedField = new TextField("Хранить проведенные платежи", 
                Integer.toString(Application.getSettings().getMaximumStoredPayments()), 3,
                TextField.NUMERIC);
        attemptsField = new TextField("Число попыток проведения", 
                Integer.toString(Application.getSettings().getMaximumStartTryCount()), 2,
                TextField.NUMERIC);
        periodField = new TextField("Период получения информационных сообщений, мин. " + 
                "(0 - не получать)", 
                Integer.toString(Application.getSettings().getInfoPeriod()), 2,
                TextField.NUMERIC);
        
        addCommand(saveCommand);
        
        amountModeGroup.insert(0, "Сумма с клиента", null);
        amountModeGroup.insert(1, "Сумма оператору", null);
        // The stored input type must be 0 or 1, because ChoiceGroup.setSelectedIndex throws
        // IndexOutOfBoundsException for any other index.
        amountModeGroup.setSelectedIndex(
                Application.getSettings().getInputType(), true);
        append(amountModeGroup);
        
        append(queueSizeField);        
        append(keepCompletedField);
        append(attemptsField);
        append(periodField);
    }
    
    /** @override */
    protected final void onCommand(Command command) {
        if (command == saveCommand) {
            // A blank field keeps its previous setting. Fields are applied in order, so if a value
            // is rejected by parseInt, the setters before it have already changed the in-memory
            // settings, and the save and timer update are skipped.
            try {
                // тип ввода суммы
                settings.setInputType(amountModeGroup.getSelectedIndex());
                
                // размер очереди
                if (queueSizeField.getString() != null &&
                    queueSizeField.getString().trim().length() > 0)
                    settings.setMaximumActivePayments(
                            Integer.parseInt(queueSizeField.getString()));
                // хранить платежи
                if (keepCompletedField.getString() != null &&
                    keepCompletedField.getString().trim().length() > 0)
                    settings.setMaximumStoredPayments(
                            Integer.parseInt(keepCompletedField.getString()));
                // число попыток
                if (attemptsField.getString() != null &&
                    attemptsField.getString().trim().length() > 0)
                    settings.setMaximumStartTryCount(
                            Integer.parseInt(attemptsField.getString()));
                // период получения информационных сообщений
                if (periodField.getString() != null &&
                    periodField.getString().trim().length() > 0)
                    settings.setInfoPeriod(
                            Integer.parseInt(periodField.getString()));
                
                // Сохраняем настройки.
                RecordStorage.saveRecord(Application.settingsKey, settings);
                
                // Изменяем период получения инф. сообщений в соответствии 
                // с настройками.
                Application.updateInfoTimer();
    
                // Reached only after both the save and the timer update succeed.
                Application.showInfo("Настройки сохранены.", (Displayable) getParent());
            } catch (Exception e) {
                Application.showError("Ошибка сохранения настроек:\n" 
                                              + e.getMessage(), this);
            }
        }
    }

}
