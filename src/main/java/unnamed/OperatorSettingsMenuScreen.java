package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Меню настроек комиссий и операторов.
 */
public final class OperatorSettingsMenuScreen extends ListScreen {
    
    /**
     * Создает новый объект <code>OperatorSettingsMenuScreen</code>.
     * 
     * @param parentScreen <code>Navigable</code> объект.
     */
    public OperatorSettingsMenuScreen(Navigable parentScreen) {
        // Row positions set in loadItems must match the case numbers in onSelect. Any other index
        // does nothing.
        super("Настройки:", parentScreen);
    }
    
    /** 
     * Заполнение списка пунктов меню.
     * 
     * @override
     */
    public final void loadItems() {
        // Настройка комиссий.
        insert(0, "Настройка комиссий", null);
        
        // Настройка списка операторов. 
        insert(1, "Настройка операторов", null);        
    }

    /** @override */
    protected final void onCommand(Command command) {

    }
    
    /** @override */
    protected final void onSelect(int index) {
        // Each child gets this menu as parent, so its return comes back here.
        switch (index) {
            // Настройка комиссий.
            case 0:
                new CommissionListScreen(this).show();
                break;                
            // Настройка операторов.
            case 1:
                new DirectionListScreen(this).show();
                break;                
        }
    }
}
