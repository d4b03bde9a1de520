/*
 * A menu of seven reports whose selection index picks the action. Most entries open a form with
 * this menu as parent. Index 5 instead sends a balance request and passes the reply to
 * BalanceCallback.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class ReportMenu extends ListScreen
{
    public ReportMenu(Navigable parent)
    {
        super("Выберите отчет:", parent);
    }

    public final void loadItems()
    {
        // These insert positions must match the case numbers in onSelect. Adding an entry in the
        // middle shifts every later case.
        insert(0, "Текущие платежи", null);
        insert(1, "Принятые платежи", null);
        insert(2, "Все платежи за день", null);
        insert(3, "Суммарная статистика за день", null);
        insert(4, "Поиск платежа", null);
        insert(5, "Запрос остатка средств", null);
        insert(6, "Трафик", null);
    }

    protected final void onSelect(int i)
    {
        switch (i)
        {
        case 0:
            (new CurrentPaymentsForm(this)).show();
            return;

        case 1:
            (new AcceptedPaymentsForm(this)).show();
            return;

        case 2:
            (new TodayPaymentsForm(this)).show();
            return;

        case 3:
            (new DailyReportForm(this)).show();
            return;

        case 4:
            (new PaymentSearchForm(this)).show();
            return;

        case 5:
        {
            Request req = new Request("command=JT_GET_BALANCE_INFO", true, true);
            (new ConnectionTask(this, req, "Запрос остатка средств..", new BalanceCallback(this))).start();
            return;
        }

        case 6:
        {
            (new TrafficForm(this)).show();
            return;
        }
        }
    }

    /**
     * This menu has no commands of its own.
     */
    protected final void onCommand(Command c)
    {
    }
}
