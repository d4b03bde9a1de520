/*
 * Lets the user choose which commission applies to one operator (a Destination). loadItems puts
 * "Без комиссии" at position 0 and the numbered commissions from position 1. It preselects a
 * commission that already lists this operator's id as a provider. On install, choosing a
 * commission adds the operator to it. Choosing position 0 removes the operator from the commission
 * found during loading. Any change is saved before control returns to the parent screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;

import ru.cylavik.j2me.Application;

/**
 * Форма выбора комиссии для текущего оператора.
 */
public final class CommissionSelectScreen extends ListScreen {
    
    /**
     * Keys start at 1 and position 0 has no entry, so looking up the "no commission" row gives
     * null.
     */
    private Hashtable commissions       = new Hashtable();
    private Destination     operator        = null;
    /**
     * The commission found during loadItems that already contains the operator, or null if there
     * is none.
     */
    private Commission currentCommission = null;
    
    private Command installCommand = 
        new Command("Установить", Command.OK, 1);
    
    public CommissionSelectScreen(final Navigable parent, final Destination operator) {
        super("Выберите комиссию", parent);
        
        this.operator   = operator;
        addCommand(installCommand);
    }
    
    /**
     * Загружает список комиссий.
     */
    protected final void loadItems() {
        // Очищаем список от предыдущих элементов.
        while (size() > 0) {
            delete(0);
        }
        
        // Вставляем комиссии из списка.
        insert(0, "Без комиссии", null);
        setSelectedIndex(0, true);
        
        Commission commission;
        int id = 1;
        for (final Enumeration e = Application.getCommissionList().elements();
                    e.hasMoreElements(); 
                    ++id) {
            commission = (Commission)e.nextElement();
            commissions.put(new Integer(id), commission);
            insert(id, new StringBuffer().append(Integer.toString(id))
                            .append(". ").append(commission.getName()).toString(), null);
            // If several commissions contain the operator, the last one in enumeration order
            // becomes both the selection and currentCommission.
            if (commission.hasProvider(operator.getId())) {
                currentCommission = commission;
                setSelectedIndex(id, true);
            }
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
    
    @Override
    public final void onCommand(final Command command) {
        if (command == installCommand) {            
            try {       
                Commission commission = null;
                commission = (Commission)commissions.get(new Integer(getSelectedIndex()));
                // Null here means the "no commission" row at position 0 was chosen.
                if (commission == null) {
                    Log.debug("comission=null");
                    commission = currentCommission;
                    if (commission != null) {
                        commission.removeProvider(operator.getId());
                    }
                } else {
                    Log.debug("addProviderId " + operator.getId());
                    // This branch only adds the operator to the chosen commission;
                    // currentCommission is not touched here.
                    commission.addProviderId(operator.getId(), true);
                }
                // Nothing is saved only when "no commission" was chosen and no current commission
                // existed, which is the case where nothing changed.
                if (commission != null) {
                    Log.debug("store commissions..");          
                    RecordStorage.saveRecord(Application.commissionsKey, 
                            Application.getCommissionList());
                }
                Log.debug("Show parent");
                getParent().show();
            }
            catch (Exception e) {
                Log.error(e.toString());
                Application.showError(e.getMessage(), this);
            }
        }
    }   

}
