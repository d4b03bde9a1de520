package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Главное меню настроек приложения.
 */
final public class SettingsMenuScreen extends ListScreen {
    
    /**
     * Создает новый объект <code>SettingsMenuScreen</code>.
     * 
     * @param parentScreen parent screen.
     */
    public SettingsMenuScreen(Navigable parentScreen) {
        // The case numbers in onSelect must match the insert positions in loadItems, so reordering
        // one means reordering the other.
        super("Настройки:", parentScreen);
    }
    
    /** @override */
    public final void loadItems() {
        // Основные настройки.
        insert(0, "Основные настройки", null);
        
        // Комиссии.
        insert(1, "Комиссии", null);
        
        // Пароль.
        insert(2, "Установить пароль", null);
        
        // Обновление списка операторов.
        insert(3, "Обновить список операторов", null);

        // Обновление настроек с сервера.   
        insert(4, "Обновить настройки с сервера", null);
        
        // Сохранить настройки на сервер.
        insert(5, "Сохранить настройки на сервер", null);
        
        // Сброс настроек.
        insert(6, "Сбросить все настройки", null);
    }

    /** @override */
    protected final void onCommand(Command command) {
        
    }
    
    /** @override */
    protected final void onSelect(int index) {
        // Each screen gets this menu as parent, so it returns here. An index outside 0..6 does
        // nothing.
        switch (index) {
            // Основные настройки.
            case 0:
                new PaymentStorageScreen(this).show();
                break;
            // Комиссии.
            case 1:
                // The "Комиссии" row opens a menu holding both commission and operator settings.
                new OperatorSettingsMenuScreen(this).show();
                break;                
            // Пароль.
            case 2:
                new PasswordScreen(this).show();
                break;
            // Обновить список операторов.
            case 3:
                new OperatorsUpdateForm(this).show();
                break;                 
            // Обновить настройки с сервера.
            case 4:
                new SettingsUpdateForm(this).show();
                break;
            // Сохранить настройки на сервер.
            case 5:
                new SaveSettingsScreen(this).show();
                break;                
            // Сброс настроек.
            case 6:
                new ResetWarningScreen(this).show();
                break;                
        }
    }

}
