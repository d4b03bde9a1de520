/*
 * Checks first start: a wrong password is refused and the configuration screen stays, the right
 * one leads to the main menu, and a later start goes straight to the menu.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstStartTest {

    @Test
    public void loadsConfigurationOnceAndRefusesWrongPassword() throws Exception {
        Phone.reset();
        Phone.start();
        Phone.screen("Загрузка конфигурации");
        Phone.type("Номер точки:", "1001");
        Phone.type("Пароль:", "wrong");
        Phone.command("Загрузить");
        String error = Phone.alert();
        assertTrue(error, error.contains("Неверный номер точки или пароль"));
        Phone.screen("Загрузка конфигурации");

        Phone.type("Пароль:", "secret");
        Phone.command("Загрузить");
        Phone.screen("Главное меню");
        Phone.select("Выход");

        Phone.start();
        Phone.screen("Главное меню");
    }
}
