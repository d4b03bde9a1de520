/*
 * A search form that takes a numeric payment target and a period. It checks that the target has at
 * least 3 characters, then opens PaymentSearchResults with the target and the day count for the
 * chosen period.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

public final class PaymentSearchForm extends FormScreen
{
    /**
     * Parallel to periodDays: the entry at index i is labelled periodNames[i]. For example, index
     * 2 maps to 7 days.
     */
    private static final String periodNames[] = {
        "день", "3 дня", "неделя", "месяц"
    };
    private static final int periodDays[] = {
        1, 3, 7, 30
    };
    private TextField targetField;
    private ChoiceGroup periodGroup;
    private static final Command searchCommand;

    public PaymentSearchForm(Navigable parent)
    {
        super("Поиск платежа", parent);
        targetField = new TextField("Назначение платежа:", "", 10, TextField.NUMERIC);
        // EXCLUSIVE keeps one entry selected, so getSelectedIndex stays within 0..3 for the
        // periodDays lookup.
        periodGroup = new ChoiceGroup("Период:", Choice.EXCLUSIVE, periodNames, null);
        addCommand(searchCommand);
        append(targetField);
        append(periodGroup);
    }

    protected final void onCommand(Command c)
    {
        if (c == searchCommand)
        {
            int days = periodDays[periodGroup.getSelectedIndex()];
            String target = targetField.getString();
            // Targets shorter than 3 characters, such as "12", are rejected before any search
            // starts.
            if (target.length() < 3)
            {
                Application.showError("Укажите назначение платежа!", this);
                return;
            }
            PaymentSearchResults res = new PaymentSearchResults(this, target, days);
            Object obj = null;
            res.show();
        }
    }

    static
    {
        searchCommand = new Command("Искать", Command.OK, 0);
    }
}
