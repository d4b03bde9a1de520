/*
 * Drives payment scenarios through the Phone helper and checks screens, alerts, report text and
 * the server's balance. Each test starts from Phone.configure; the balance assertions imply a
 * starting balance of 10000.00 that drops by the amount credited, not the amount taken.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

/** Payment jobs end to end: the MIDlet headless in MicroEmulator against the stand-in. */
public class PaymentJobsTest {

    @Before
    public void setUp() throws Exception {
        Phone.configure();
    }

    @Test
    public void takePayment() throws Exception {
        Phone.pay("100", "9161234567", "Провести");
        Phone.screen("Данные верны?");
        Phone.assertHas(Phone.text(), "Сумма от клиента: 100.00", "Сумма к зачислению: 98.00", "(916) 123-45-67");
        Phone.command("Продолжить");
        Phone.assertHas(Phone.alert(), "добавлен в очередь");
        Phone.assertHas(Phone.report("Принятые платежи", "Принятые платежи", "Проведен"), "9161234567", "100.00", "98.00");
        // 10000.00 minus the 98.00 credited gives 9902.00.
        assertEquals(new BigDecimal("9902.00"), Phone.server.getBalance());
    }

    @Test
    public void paymentFormRefusesBadInput() throws Exception {
        // Each row is amount, target and expected alert text: an empty or zero amount, a missing
        // or short phone, and amounts below 10.00 and above 15000.00.
        String[][] cases = { { "", "9161234567", "Не указана сумма" }, { "0", "9161234567", "должна быть положительной" },
                { "100", "", "Не указано обязательное поле 'Номер телефона'" }, { "100", "91612", "Пропущены символы" },
                { "5", "9161234567", "меньше допустимой (10.00" }, { "15500", "9161234567", "больше допустимой (15000.00" } };
        for (String[] c : cases) {
            Phone.pay(c[0], c[1], "Провести");
            Phone.assertHas(Phone.alert(), c[2]);
            // After each refusal the form stays open for the next row.
            Phone.screen("МТС (Стандарт)");
        }
    }

    @Test
    public void serverRefusalFailsPaymentThatCanBeRepeatedOrDeleted() throws Exception {
        // 12000 exceeds the 10000 balance, so the server refuses and the payment ends with an
        // error.
        Phone.queue("12000", "9161234567", "Провести");
        Phone.report("Текущие платежи", "Текущие платежи", "Завершен ошибкой");
        Phone.assertHas(Phone.text(), "Недостаточно средств на счету", "меньше суммы платежа");
        Phone.pick("9161234567");
        // Restarting only sends it again; the same refusal leaves it failed, so it can then be
        // deleted.
        Phone.command("Провести");
        Phone.assertHas(Phone.alert(), "поставлен на проведение");
        Phone.report("Текущие платежи", "Текущие платежи", "Завершен ошибкой");
        Phone.pick("9161234567");
        Phone.command("Удалить");
        Phone.assertHas(Phone.alert(), "удален");
        Phone.assertHas(Phone.open("Текущие платежи", "Отчеты", "Текущие платежи").getTitle(), "Текущие");
        Phone.assertHas(Phone.text(), "Платежей нет.");
        Phone.assertHas(Phone.open("Статистика за день", "Отчеты", "Суммарная статистика за день").getTitle(), "Статистика");
        // Delete counts the payment as taken back, so the day's taken count returns to 0.
        Phone.assertHas(Phone.text(), "Принято платежей за день: 0");
    }

    @Test
    public void checkNumberThenPay() throws Exception {
        // Checking the number first opens a result screen from which the same payment can still be
        // sent.
        Phone.pay("50", "9161234567", "Проверить номер");
        Phone.screen("Проверка номера");
        Phone.assertHas(Phone.text(), "Номер проверен у провайдера!", "Номер 9161234567 найден у оператора.\nМожно проводить");
        Phone.command("Провести");
        Phone.assertHas(Phone.alert(), "добавлен в очередь");
        Phone.report("Принятые платежи", "Принятые платежи", "Проведен");
    }

    @Test
    public void postponedPaymentWaitsUntilStarted() throws Exception {
        Phone.queue("200", "9031112233", "Отложить");
        // Longer than the queue's one-second wait, so the worker has polled at least once; the
        // postponed payment was not sent and the balance is unchanged.
        Thread.sleep(1500);
        Phone.report("Текущие платежи", "Текущие платежи", "Отложен");
        assertEquals(new BigDecimal("10000.00"), Phone.server.getBalance());
        Phone.pick("9031112233");
        Phone.command("Провести");
        Phone.alert();
        Phone.report("Принятые платежи", "Принятые платежи", "9031112233");
    }

    @Test
    public void cancelAcceptedPayment() throws Exception {
        Phone.queue("300", "9161234567", "Провести");
        Phone.report("Принятые платежи", "Принятые платежи", "Проведен");
        Phone.pick("9161234567");
        Phone.command("Отменить платеж");
        Phone.assertHas(Phone.alert(), "отмечен для отмены");
        // The cancelled payment leaves the accepted list, shows among current payments as
        // cancelled, and the balance is back to 10000.00.
        Phone.report("Текущие платежи", "Текущие платежи", "Отменен");
        assertEquals(new BigDecimal("10000.00"), Phone.server.getBalance());
    }

    @Test
    public void reportsShowStatusesAndSums() throws Exception {
        Phone.queue("100", "9161234567", "Провести");
        Phone.queue("2000", "9035554433", "Отложить");
        Phone.report("Принятые платежи", "Принятые платежи", "Проведен");
        // Today's report holds both: 2000 with 1985.00 credited and 100 with 98.00.
        Phone.assertHas(Phone.report("Все платежи за день", "Все платежи за день", "Отложен"), "Проведен",
                "Сумма: 2000.00, оператору: 1985.00", "Сумма: 100.00, оператору: 98.00");
        Phone.open("Статистика за день", "Отчеты", "Суммарная статистика за день");
        // Two taken for 2100.00, net 98.00 + 1985.00 = 2083.00; only the processed one counts as
        // paid on, 98.00.
        Phone.assertHas(Phone.text(), "Принято платежей за день: 2", "Cумма: 2100.00 руб., за вычетом комиссии: 2083.00",
                "Проведено платежей за день: 1", "перечислено провайдерам: 98.00");
    }

    @Test
    public void searchFindsLocalAndServerPayments() throws Exception {
        Phone.queue("100", "9161234567", "Провести");
        Phone.queue("60", "9161234000", "Отложить");
        Phone.report("Принятые платежи", "Принятые платежи", "Проведен");
        Phone.open("Поиск платежа", "Отчеты", "Поиск платежа");
        Phone.type("Назначение платежа:", "9161234");
        Phone.command("Искать");
        for (int i = 0; i < 100 && !Phone.text().contains("Проведен"); i++)
            Thread.sleep(100);
        String text = Phone.text();
        Phone.assertHas(text, "9161234567", "9161234000", "Отложен", "Проведен");
        // Splitting on "[100" counts entries whose bracketed id starts with 100; two means each
        // payment is listed once.
        assertEquals(text, 2, text.split("\\[100").length - 1);
    }

    @Test
    public void balanceFallsWithPayments() throws Exception {
        Phone.open("Выберите отчет:", "Отчеты");
        Phone.select("Запрос остатка средств");
        Phone.assertHas(Phone.alert(), "Остаток: 10000.00 руб.");
        Phone.queue("1000", "9161234567", "Провести");
        Phone.report("Принятые платежи", "Принятые платежи", "Проведен");
        Phone.open("Выберите отчет:", "Отчеты");
        Phone.select("Запрос остатка средств");
        // Taking 1000 credits 980.00, so 10000.00 falls to 9020.00.
        Phone.assertHas(Phone.alert(), "Остаток: 9020.00 руб.");
    }

    @Test
    public void trafficGrowsResetsAndIsKept() throws Exception {
        Phone.open("Трафик", "Отчеты", "Трафик");
        String before = Phone.text();
        // Traffic is already non-zero before the reset.
        assertTrue(before, !before.contains("Входящий:  0 б"));
        Phone.command("Сбросить");
        Phone.open("Трафик", "Отчеты", "Трафик");
        Phone.assertHas(Phone.text(), "Входящий:  0 б", "Исходящий:  0 б");
        Phone.open("Выберите отчет:", "Отчеты");
        // A balance request after the reset must raise both counters again.
        Phone.select("Запрос остатка средств");
        Phone.alert();
        Phone.open("Трафик", "Отчеты", "Трафик");
        String after = Phone.text();
        assertTrue(after, !after.contains("Входящий:  0 б") && !after.contains("Исходящий:  0 б"));
        Phone.home();
        Phone.select("Выход");
        Phone.start();
        // After exit and start, the traffic screen reads exactly as before, so the counters were
        // kept.
        assertEquals(after, Phone.describe(Phone.open("Трафик", "Отчеты", "Трафик")));
    }

    @Test
    public void paymentsSurviveRestartAndExitAsksFirst() throws Exception {
        Phone.queue("70", "9167654321", "Отложить");
        Phone.home();
        Phone.select("Выход");
        Phone.screen("Выход");
        // Exit warns about one unfinished payment, and Отмена returns to the menu.
        Phone.assertHas(Phone.text(), "незавершенных платежей: 1");
        Phone.command("Отмена");
        Phone.screen("Главное меню");
        Phone.select("Выход");
        Phone.command("Выход");
        Phone.start();
        // The postponed payment is still in the current list after the restart.
        Phone.report("Текущие платежи", "Текущие платежи", "9167654321");
    }

    @Test
    public void emptyOptionalFieldSurvivesRestart() throws Exception {
        Phone.open("Домашний интернет", "Принять платеж", "Домашний интернет");
        Phone.type("Сумма с клиента", "300");
        Phone.type("Номер договора", "55555");
        // Only the amount and contract number are typed; the test expects an untouched optional
        // field not to block the stored payment after a restart.
        Phone.command("Провести");
        Phone.command("Продолжить");
        Phone.alert();
        Phone.report("Принятые платежи", "Принятые платежи", "Проведен");
        Phone.home();
        Phone.select("Выход");
        Phone.start();
        Phone.screen("Главное меню");
        Phone.assertHas(Phone.report("Принятые платежи", "Принятые платежи", "Проведен"), "55555", "300.00");
    }
}
