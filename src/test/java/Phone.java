import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;

/**
 * Drives the MIDlet in MicroEmulator's headless host as a user would: through its screens, against the
 * payment server's stand-in. Record stores are files under a home folder of the test's own, so a new
 * start of the MIDlet (a fresh class loader) finds what the last one stored.
 */
final class Phone {

    /**
     * Fixed, so only one run at a time can bind it.
     */
    static final int PORT = 18170;
    static PaymentServer server;
    static File home;
    /** The stand-in's data: a copy of stubs/ */
    static File data;

    static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null)
            for (File f : files)
                delete(f);
        file.delete();
    }

    /** New home folder and a new stand-in server */
    static void reset() throws Exception {
        if (server != null) {
            // Called by reflection on the MIDlet's own class, which each start gets from a fresh
            // class loader; the MIDlet stops before its server does.
            MIDletBridge.getCurrentMIDlet().getClass().getMethod("exitApp").invoke(null);
            server.stop();
        }
        // One home folder per JVM; user.home points MicroEmulator's files there.
        if (home == null) {
            home = Files.createTempDirectory("phone").toFile();
            System.setProperty("user.home", home.getPath());
        }
        // Drops the stored record stores, so the next start is a first start.
        delete(new File(home, ".microemulator"));
        data = new File(home, "stubs");
        data.mkdirs();
        // Copied over each time so files left by one test don't reach the next.
        for (String name : new String[] { "point.properties", "config.xml", "messages.txt" })
            Files.copy(new File("stubs", name).toPath(), new File(data, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = new PaymentServer(data, PORT);
        server.start();
    }

    static void start() throws Exception {
        // "file" record stores outlive the class loader, so a later start reads them.
        org.microemu.app.Headless.main(new String[] { "--rms", "file", "ru.cylavik.j2me.Application" });
    }

    /** First start with the stand-in's point: ends at the main menu */
    static void configure() throws Exception {
        reset();
        start();
        screen("Загрузка конфигурации");
        type("Номер точки:", "1001");
        type("Пароль:", "secret");
        command("Загрузить");
        screen("Главное меню");
    }

    /** Back to the main menu */
    static void home() throws Exception {
        // Keeps going while an alert is up, even one over the main menu.
        for (Displayable d = current(); !"Главное меню".equals(d.getTitle()) || d instanceof Alert; d = current()) {
            if (d instanceof Alert)
                listener(d).commandAction(Alert.DISMISS_COMMAND, d);
            else
                command(d, "Назад");
            // Lets the app switch screens between steps.
            Thread.sleep(20);
        }
    }

    /** From the main menu along the menu items, to the screen with the title */
    static Displayable open(String title, String... items) throws Exception {
        home();
        for (String item : items)
            select(item);
        return screen(title);
    }

    /** Opens a report until it shows the text */
    static String report(String item, String title, String expected) throws Exception {
        // Background jobs change reports later; reopens for up to 20 s (100 × 200 ms).
        for (int i = 0; i < 100; i++) {
            open(title, "Отчеты", item);
            if (text().contains(expected))
                return text();
            Thread.sleep(200);
        }
        throw new AssertionError("'" + expected + "' not in " + text());
    }

    /** Fills the payment form of МТС and presses the command */
    static void pay(String amount, String phone, String command) throws Exception {
        open("МТС (Стандарт)", "Принять платеж", "Сотовая связь", "МТС");
        type("Сумма с клиента", amount);
        type("Номер телефона", phone);
        command(command);
    }

    /** Takes a payment of МТС: fills the form, presses the command and "Продолжить"; returns the alert */
    static String queue(String amount, String phone, String command) throws Exception {
        pay(amount, phone, command);
        command("Продолжить");
        return alert();
    }

    static void assertHas(String text, String... parts) {
        for (String part : parts)
            if (!text.contains(part))
                throw new AssertionError("'" + part + "' not in " + text);
    }

    /** Picks the payment whose line has the text in a report */
    static void pick(String text) throws Exception {
        ChoiceGroup list = (ChoiceGroup) item("Платежи:");
        // The first line containing the text wins.
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).contains(text)) {
                list.setSelectedIndex(i, true);
                return;
            }
        throw new AssertionError("no payment '" + text + "' in " + text());
    }

    static Displayable current() throws Exception {
        // Up to 10 s (200 × 50 ms) for something on screen; never returns null.
        for (int i = 0; i < 200; i++) {
            Displayable d = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            if (d != null)
                return d;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing on the screen");
    }

    /** Waits for a screen with the title (or of the class) */
    static Displayable screen(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            // Alerts never count, even with a matching title; the class name matches too, for
            // screens without a title.
            if (d != null && !(d instanceof Alert)
                    && (title.equals(d.getTitle()) || title.equals(d.getClass().getSimpleName())))
                return d;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen '" + title + "', current: " + text());
    }

    /** Waits for an alert, returns its text and dismisses it */
    static String alert() throws Exception {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d instanceof Alert) {
                String text = ((Alert) d).getString();
                // Dismissed through the listener as if pressed, so the app moves on.
                listener(d).commandAction(Alert.DISMISS_COMMAND, d);
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alert, current: " + text());
    }

    static CommandListener listener(Displayable d) throws Exception {
        // Not public in MIDP, so reached by reflection, as getCommands below.
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        return (CommandListener) m.invoke(d);
    }

    static void command(String label) throws Exception {
        command(current(), label);
    }

    /** Presses the command and waits a moment for the next screen */
    static void command(Displayable d, String label) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object c : (Vector<?>) m.invoke(d))
            if (((Command) c).getLabel().equals(label)) {
                listener(d).commandAction((Command) c, d);
                // Up to 1 s for the screen to change; a command that keeps the screen returns
                // without failing.
                for (int j = 0; j < 50 && current() == d; j++)
                    Thread.sleep(20);
                return;
            }
        throw new AssertionError("no command '" + label + "' on " + describe(d));
    }

    /** Picks the menu item that starts with the text */
    static void select(String text) throws Exception {
        // Fails with ClassCastException unless a List is on screen.
        List list = (List) current();
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).startsWith(text)) {
                list.setSelectedIndex(i, true);
                listener(list).commandAction(List.SELECT_COMMAND, list);
                // Up to 2 s for the next screen.
                for (int j = 0; j < 100 && current() == list; j++)
                    Thread.sleep(20);
                return;
            }
        throw new AssertionError("no item '" + text + "' in " + describe(list));
    }

    /** Waits for the item with the label on the current form */
    static Item item(String label) throws Exception {
        // Up to 10 s for a form with an item of exactly this label; the first such item wins.
        for (int j = 0; j < 200; j++) {
            if (current() instanceof Form) {
                Form form = (Form) current();
                for (int i = 0; i < form.size(); i++)
                    if (label.equals(form.get(i).getLabel()))
                        return form.get(i);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no item '" + label + "' in " + text());
    }

    static void type(String label, String text) throws Exception {
        ((TextField) item(label)).setString(text);
    }

    static void choose(String label, int index) throws Exception {
        ((ChoiceGroup) item(label)).setSelectedIndex(index, true);
    }

    /** All the text of a screen */
    static String describe(Displayable d) {
        if (d == null)
            return "nothing";
        // The text the asserts search: class and title, each entry after " | ", ChoiceGroup
        // options after " / ".
        StringBuilder sb = new StringBuilder(d.getClass().getSimpleName() + " '" + d.getTitle() + "':");
        if (d instanceof Alert)
            sb.append(' ').append(((Alert) d).getString());
        if (d instanceof Choice)
            for (int i = 0; i < ((Choice) d).size(); i++)
                sb.append(" | ").append(((Choice) d).getString(i));
        if (d instanceof Form)
            for (int i = 0; i < ((Form) d).size(); i++) {
                Item item = ((Form) d).get(i);
                sb.append(" | ").append(item.getLabel());
                if (item instanceof StringItem)
                    sb.append(' ').append(((StringItem) item).getText());
                if (item instanceof TextField)
                    sb.append(' ').append(((TextField) item).getString());
                if (item instanceof ChoiceGroup)
                    for (int j = 0; j < ((ChoiceGroup) item).size(); j++)
                        sb.append(" / ").append(((ChoiceGroup) item).getString(j));
            }
        return sb.toString();
    }

    static String text() throws Exception {
        return describe(current());
    }
}
