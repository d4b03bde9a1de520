/*
 * A gate screen that checks the entered password against the stored settings. A match starts the
 * payment queue. Each mismatch increments a static counter. The third and later mismatches, and
 * pressing back, end on a final error screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

public final class PasswordForm extends FormScreen
{
    private TextField passwordField;
    private static final Command continueCommand;
    /**
     * Static, so the count carries over to a new PasswordForm, and nothing in this class resets
     * it.
     */
    private static int failedAttempts;

    public PasswordForm()
    {
        super("Доступ ограничен", null);
        passwordField = new TextField("Введите пароль:", "", 30, TextField.PASSWORD);
        addCommand(continueCommand);
        addCommand(FormScreen.backCommand);
        append(passwordField);
    }

    protected final void onCommand(Command c)
    {
        if (c == continueCommand)
            if (Application.getSettings().getPassword().equals(passwordField.getString()))
            {
                Application.startPaymentQueue();
            } else
            {
                failedAttempts++;
                // Attempts 1 and 2 show a retryable error over this form. Attempt 3 and any later
                // attempt show the final error screen.
                if (failedAttempts < 3)
                    Application.showError("Неверный пароль!", this);
                else
                    Application.showErrorScreen("Вы ввели неверный пароль 3 раза. Если вы забыли пароль, попробуйте переустановить приложение.");
            }
    }

    public final void onBack()
    {
        Application.showErrorScreen("Доступ закрыт. Если вы забыли пароль, попробуйте переустановить приложение.");
    }

    static
    {
        continueCommand = new Command("Продолжить", Command.OK, 0);
        failedAttempts = 0;
    }
}
