package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

public final class PaymentSearchForm extends FormScreen
{
    private static final String periodNames[] = {
        "день", "3 дня", "неделя", "месяц"
    };
    private static final int periodDays[] = {
        1, 3, 7, 30
    };
    private TextField amountField;
    private ChoiceGroup periodGroup;
    private static final Command searchCommand;

    public PaymentSearchForm(Navigable parent)
    {
        super("Поиск платежа", parent);
        amountField = new TextField("Назначение платежа:", "", 10, 2);
        periodGroup = new ChoiceGroup("Период:", 1, periodNames, null);
        addCommand(searchCommand);
        append(amountField);
        append(periodGroup);
    }

    protected final void onCommand(Command c)
    {
        if (c == searchCommand)
        {
            int days = periodDays[periodGroup.getSelectedIndex()];
            String target = amountField.getString();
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
        searchCommand = new Command("Искать", 4, 0);
    }
}
