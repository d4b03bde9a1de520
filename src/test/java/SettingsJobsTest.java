import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Settings and info jobs end to end: the MIDlet headless in MicroEmulator against the stand-in. */
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        // configure first closes any MIDlet and server left by the previous test, then loads the
        // point's configuration.
        Phone.configure();
    }

    /**
     * The screen title comes first because Phone.open takes the title before the menu path.
     */
    static void settings(String item, String screen) throws Exception {
        Phone.open(screen, "Настройки", item);
    }

    @Test
    public void infoMessagesAreFetchedReadAndKept() throws Exception {
        Phone.open("Информация", "Информация");
        Phone.assertHas(Phone.text(), "Сообщений нет.");
        Phone.command("Обновить");
        Phone.assertHas(Phone.alert(), "Непрочитанных сообщений: 2");
        Phone.screen("Информация");
        Phone.assertHas(Phone.text(), "10.12.2026", "Комиссия оператора МТС не изменилась.");
        Phone.command("Следующее");
        Phone.assertHas(Phone.text(), "Добро пожаловать!");
        Phone.command("Назад");
        Phone.assertHas(Phone.text(), "Комиссия оператора МТС");
        Phone.home();
        // The exact text pins every main menu item; with nothing unread, Информация carries no
        // count.
        assertEquals("MainMenu 'Главное меню': | Принять платеж | Отчеты | Информация | Настройки | Выход", Phone.text());

        settings("Основные настройки", "Хранение платежей");
        Phone.type("Период получения информационных сообщений, мин. (0 - не получать)", "1");
        Phone.command("Сохранить");
        Phone.alert();
        Files.write(new File(Phone.data, "messages.txt").toPath(), "11.12.2026|Новое сообщение\n".getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        Phone.home();
        for (int i = 0; i < 90 && !Phone.text().contains("Информация (1)"); i++)
            Thread.sleep(1000);
        Phone.assertHas(Phone.text(), "Информация (1)");
        Phone.select("Выход");
        // After the restart, the new message must still be listed.
        Phone.start();
        Phone.open("Информация", "Информация");
        Phone.assertHas(Phone.text(), "11.12.2026", "Новое сообщение");
    }

    @Test
    public void storageSettingsChangeFormAndQueueAndAreKept() throws Exception {
        settings("Основные настройки", "Хранение платежей");
        // Input variant 1 replaces the client-sum field with Сумма оператору. Queue size 1 lets
        // only one deferred payment in.
        Phone.choose("Варианты ввода суммы", 1);
        Phone.type("Размер очереди платежей", "1");
        Phone.type("Хранить проведенные платежи", "5");
        Phone.type("Число попыток проведения", "2");
        Phone.command("Сохранить");
        Phone.assertHas(Phone.alert(), "Настройки сохранены.");
        Phone.open("МТС (Стандарт)", "Принять платеж", "Сотовая связь", "МТС");
        Phone.type("Сумма оператору", "98");
        Phone.type("Номер телефона", "9161234567");
        Phone.command("Отложить");
        // A provider sum of 98 under the Стандарт commission traces back to a client sum of
        // 100.00.
        Phone.assertHas(Phone.text(), "Сумма от клиента: 100.00", "Сумма к зачислению: 98.00");
        Phone.command("Продолжить");
        Phone.alert();
        Phone.open("МТС (Стандарт)", "Принять платеж", "Сотовая связь", "МТС");
        Phone.type("Сумма оператору", "50");
        Phone.type("Номер телефона", "9161234567");
        Phone.command("Отложить");
        Phone.command("Продолжить");
        // A second deferred payment finds the one-place queue already full.
        Phone.assertHas(Phone.alert(), "Очередь платежей заполнена (1)");
        Phone.home();
        Phone.select("Выход");
        // Here leaving takes a further Выход command before the restart. The three saved values
        // are then read from the reopened form.
        Phone.command("Выход");
        Phone.start();
        settings("Основные настройки", "Хранение платежей");
        assertEquals(1, ((ChoiceGroup) Phone.item("Варианты ввода суммы")).getSelectedIndex());
        assertEquals("5", ((TextField) Phone.item("Хранить проведенные платежи")).getString());
        assertEquals("2", ((TextField) Phone.item("Число попыток проведения")).getString());
    }

    /**
     * Fills the threshold form with a type index (0 or 1), a limit (empty for none) and the value
     * split in two parts. Whole part 3 with fractional part 50 gives 3.50.
     */
    static void threshold(int type, String limit, String integer, String fraction) throws Exception {
        Phone.screen("ThresholdEditForm");
        Phone.choose("Тип порога", type);
        Phone.type("Действует до суммы:", limit);
        Phone.type("Целая часть:", integer);
        Phone.type("Дробная часть:", fraction);
        Phone.command("Сохранить");
    }

    @Test
    public void commissionsAndThresholdsAreEdited() throws Exception {
        Phone.open("Список комиссий:", "Настройки", "Комиссии", "Настройка комиссий");
        Phone.command("Добавить");
        // Saving with an empty name is refused. Once there is a name, Да leads on to the new
        // commission's threshold list.
        Phone.command("Сохранить");
        Phone.assertHas(Phone.alert(), "пустое наименование");
        Phone.type("Наименование:", "Своя");
        Phone.command("Сохранить");
        Phone.command("Да");
        Phone.screen("ThresholdListScreen");
        Phone.command("Добавить");
        threshold(0, "500", "3", "50");
        Phone.screen("ThresholdListScreen");
        Phone.command("Добавить");
        // A second threshold at the same limit of 500 is refused, even though it is of the other
        // type.
        threshold(1, "500", "10", "0");
        Phone.assertHas(Phone.alert(), "уже есть порог по сумме 500.00");
        Phone.screen("ThresholdListScreen");
        Phone.command("Добавить");
        threshold(1, "", "10", "0");
        Phone.screen("ThresholdListScreen");
        // The empty limit is listed as 0. Lines show limit, value and unit: % for type 0 and руб.
        // for type 1.
        Phone.assertHas(Phone.text(), "1. 500 - 3.50 (%)", "2. 0 - 10.00 (руб.)");
        Phone.select("1.");
        // Editing threshold 1 keeps its fractional part 50, so whole part 4 gives 4.50.
        Phone.type("Целая часть:", "4");
        Phone.command("Сохранить");
        Phone.screen("ThresholdListScreen");
        Phone.assertHas(Phone.text(), "1. 500 - 4.50 (%)");
        Phone.command("Назад");
        Phone.select("Настройка комиссий");
        Phone.select("2. Своя");
        Phone.command("Удалить");
        Phone.command("Удалить");
        Phone.screen("ThresholdListScreen");
        Phone.assertHas(Phone.text(), "1. 0 - 10.00 (руб.)");
        Phone.command("Назад");
        Phone.screen("Список комиссий:");
        ((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(1, true);
        Phone.command("Удалить");
        Phone.command("Удалить");
        Phone.screen("Список комиссий:");
        assertEquals("CommissionListScreen 'Список комиссий:': | 1. Стандарт", Phone.text());
    }

    @Test
    public void chosenCommissionGivesProviderSum() throws Exception {
        Phone.open("Выберите комиссию", "Настройки", "Комиссии", "Настройка операторов", "Домашний интернет");
        // With Стандарт set on Домашний интернет, 2000 from the client leaves 1985.00, a flat
        // 15.00 off. The tariff field shows its label.
        Phone.select("1. Стандарт");
        Phone.command("Установить");
        Phone.open("Домашний интернет (Стандарт)", "Принять платеж", "Домашний интернет");
        Phone.type("Сумма с клиента", "2000");
        Phone.type("Номер договора", "123456");
        Phone.command("Провести");
        Phone.assertHas(Phone.text(), "Сумма к зачислению: 1985.00", "Тариф: Базовый");

        Phone.open("Список комиссий:", "Настройки", "Комиссии", "Настройка комиссий");
        Phone.command("Добавить");
        Phone.type("Наименование:", "Нулевая");
        Phone.command("Сохранить");
        Phone.command("Да");
        Phone.command("Добавить");
        // A Нулевая commission with a single 0.50 percent threshold and no limit. Applied to all
        // providers, it turns МТС's 100 into 99.50 and names itself in the form title.
        threshold(0, "", "0", "50");
        Phone.command("Назад");
        Phone.select("Настройка комиссий");
        ((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(1, true);
        Phone.command("Применить ко всем провайдерам");
        Phone.command("Применить");
        Phone.assertHas(Phone.alert(), "Комиссия применена ко всем провайдерам.");
        Phone.open("МТС (Нулевая)", "Принять платеж", "Сотовая связь", "МТС");
        Phone.type("Сумма с клиента", "100");
        Phone.type("Номер телефона", "9161234567");
        Phone.command("Провести");
        Phone.assertHas(Phone.text(), "Сумма к зачислению: 99.50");
    }

    /**
     * Sets a password and restarts. An empty password removes the lock, as
     * passwordLocksTheNextStart relies on.
     */
    static void restartWithPassword(String password) throws Exception {
        settings("Установить пароль", "Пароль программы:");
        Phone.type("Введите новый пароль:", password);
        Phone.type("Повторите ввод:", password);
        Phone.command("Сохранить");
        Phone.assertHas(Phone.alert(), "Новый пароль установлен!");
        Phone.home();
        Phone.select("Выход");
        Phone.start();
    }

    @Test
    public void passwordLocksTheNextStart() throws Exception {
        settings("Установить пароль", "Пароль программы:");
        Phone.type("Введите новый пароль:", "1234");
        Phone.type("Повторите ввод:", "12345");
        Phone.command("Сохранить");
        // Entries that don't match are refused before anything is stored.
        Phone.assertHas(Phone.alert(), "не совпадают");
        restartWithPassword("1234");
        Phone.screen("Доступ ограничен");
        Phone.type("Введите пароль:", "0000");
        Phone.command("Продолжить");
        Phone.assertHas(Phone.alert(), "Неверный пароль!");
        Phone.type("Введите пароль:", "1234");
        Phone.command("Продолжить");
        // The right password reached the main menu. Clearing the password then lets the next start
        // go straight there.
        restartWithPassword("");
        Phone.screen("Главное меню");
        settings("Сохранить настройки на сервер", "Сохранение настроек");
        Phone.command("Сохранить");
        Phone.assertHas(Phone.alert(), "Настройки сохранены на сервере.");
    }

    @Test
    public void threeWrongPasswordsEndInFatalScreen() throws Exception {
        restartWithPassword("1234");
        // Each of the first two wrong entries gives an alert; the third goes straight to the error
        // screen.
        for (int i = 0; i < 3; i++) {
            Phone.screen("Доступ ограничен");
            Phone.type("Введите пароль:", "0000");
            Phone.command("Продолжить");
            if (i < 2)
                Phone.assertHas(Phone.alert(), "Неверный пароль!");
        }
        Phone.screen("Ошибка");
        Phone.assertHas(Phone.text(), "неверный пароль 3 раза");
        // Despite its name, the screen is a Form for describe. The null is its single item's
        // label, printed before the item's text.
        assertEquals("FatalErrorAlert 'Ошибка': | null Вы ввели неверный пароль 3 раза. Если вы забыли пароль, "
                + "попробуйте переустановить приложение.", Phone.text());
    }

    /**
     * Saves a queue size through the storage form and dismisses the confirming alert.
     */
    static void queueSize(String size) throws Exception {
        settings("Основные настройки", "Хранение платежей");
        Phone.type("Размер очереди платежей", size);
        Phone.command("Сохранить");
        Phone.alert();
    }

    @Test
    public void settingsGoToServerAndComeBack() throws Exception {
        // Providers are reloaded and settings with queue size 7 are uploaded. Locally the size
        // then becomes 3 and the only commission is deleted, and the download must restore both.
        settings("Обновить список операторов", "Обновление операторов");
        Phone.command("Загрузить");
        Phone.assertHas(Phone.alert(), "Провайдеры загружены.");
        queueSize("7");
        settings("Сохранить настройки на сервер", "Сохранение настроек");
        Phone.command("Сохранить");
        Phone.assertHas(Phone.alert(), "Настройки сохранены на сервере.");
        queueSize("3");
        Phone.open("Список комиссий:", "Настройки", "Комиссии", "Настройка комиссий");
        // The two Удалить presses remove the selected, and only, commission, leaving the list
        // empty.
        Phone.command("Удалить");
        Phone.command("Удалить");
        Phone.screen("Список комиссий:");
        assertEquals("CommissionListScreen 'Список комиссий:':", Phone.text());
        settings("Обновить настройки с сервера", "Загрузка настроек");
        Phone.command("Загрузить");
        Phone.assertHas(Phone.alert(), "Настройки загружены с сервера.");
        settings("Основные настройки", "Хранение платежей");
        assertEquals("7", ((TextField) Phone.item("Размер очереди платежей")).getString());
        Phone.open("Список комиссий:", "Настройки", "Комиссии", "Настройка комиссий");
        assertEquals("CommissionListScreen 'Список комиссий:': | 1. Стандарт", Phone.text());
    }

    @Test
    public void resetDeletesEverything() throws Exception {
        // A confirmed reset wipes the stored configuration, so the next start asks for
        // configuration loading as on a first run.
        settings("Сбросить все настройки", "ВНИМАНИЕ");
        Phone.command("Продолжить");
        Phone.start();
        Phone.screen("Загрузка конфигурации");
    }
}
