/*
 * Confirmation alert whose text warns that all settings and current payments will be removed and
 * the application closed. Confirming with the "Продолжить" button calls
 * Application.deleteAllSettings.
 */
package unnamed;

import ru.cylavik.j2me.Application;

/**
 * Диалог сброса настроек.
 */
final public class ResetWarningScreen extends ConfirmAlert {

    /**
     * Создает новый объект диалога <code>ResetWarningScreen</code>.
     * 
     * @param parentScreen parent screen.
     */
    public ResetWarningScreen(Navigable parentScreen) {
        super(parentScreen, 
              "ВНИМАНИЕ", 
              "ВНИМАНИЕ! Все настройки будут удалены!\n" +
                        "Все текущие платежи (в том числе и непрошедшие) будут " +
                        "удалены!\nВам необходимо будет заново ввести код " +
                        "точки и пароль!\n\n" +
                        "После сброса настроек приложение будет закрыто.\n\n" +
                        "Точно продолжить?\n\n", 
              "Продолжить");
    }
    
    /**
     * Удаляет все настройки.
     * @see Application#deleteAllSettings()
     * @override
     */
    public final void onConfirm() {
        // All of the reset work happens in Application.deleteAllSettings; this alert only asks the
        // user first.
        Application.deleteAllSettings();
    }
}
