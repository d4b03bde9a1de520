/*
 * Form for changing the application password. The two masked fields must match, and the result is
 * written into Application.getSettings() and persisted under Application.settingsKey. Leaving both
 * fields blank clears the password, which is then stored as the empty string.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

/**
 * Менеджер для управления паролем приложения.
 */
final public class PasswordScreen extends FormScreen {

    private static final Command saveCommand =
        new Command("Сохранить", Command.OK, 0);

    private TextField newPasswordField = new TextField("Введите новый пароль:", 
                                                       "", 
                                                       30,
                                                       TextField.PASSWORD);

    private TextField repeatPasswordField = new TextField("Повторите ввод:", 
                                                          "", 
                                                          30,
                                                          TextField.PASSWORD);
    
    /**
     * Создает новый объект <code>PasswordScreen</code>.
     * 
     * @param parentScreen parent screen.
     */
    public PasswordScreen(Navigable parentScreen) {
        super("Пароль программы:", parentScreen);
        addCommand(saveCommand);
        append(newPasswordField);
        append(repeatPasswordField);
    }
    
    /** @override */
    protected final void onCommand(Command command) {
       if (command == saveCommand) {
           // Both fields count as blank when null or whitespace-only, which clears the password.
           // If only one is blank, for example "abc" and "", the code falls through to the
           // equality check, which fails.
           if (((newPasswordField.getString() == null || 
                newPasswordField.getString().trim().length() == 0) && 
               (repeatPasswordField.getString() == null ||
                repeatPasswordField.getString().trim().length() == 0))) {
               savePassword(null);
           } else if (newPasswordField.getString().equals(repeatPasswordField.getString())) {
               savePassword(newPasswordField.getString());
           } else {
               Application.showError("Введенные пароли не " + 
                                                   "совпадают", this);
           }
       }
    }
    
    /**
     * newPass null means the password is cleared. On success the info message returns to the
     * parent; on failure the error stays over this form.
     */
    private void savePassword(String newPass) {
        try {
            Application.getSettings().setPassword((newPass != null) ? newPass : "");
            RecordStorage.saveRecord(Application.settingsKey, Application.getSettings());
            Application.showInfo("Новый пароль установлен!", (Displayable) getParent());
        } catch (Exception e) {
            Application.showError("Ошибка сохранения пароля:\n" +
                                                e.getMessage(), this);
        }
    }
}
