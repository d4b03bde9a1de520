/*
 * Collects a point number and password, sends a configuration-export request through a
 * ConnectionTask, and receives the reply in createScreen. The reply is rejected if it is empty or
 * its first line carries an error code. Otherwise the same response text is parsed three times, in
 * order: settings, providers and commissions. Each result is saved under its own storage key, and
 * Application.initServices runs only after all three are saved. A failure at any stage is rethrown
 * with a message naming that stage.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

public final class ConfigLoadForm extends FormScreen
    implements ResponseHandler
{
    private TextField pointIdField;
    private TextField passwordField;
    private Command loadCommand;
    private Command exitCommand;

    public ConfigLoadForm()
    {
        super("Загрузка конфигурации", null, true);
        // The NUMERIC constraint limits input to an integer of at most 10 characters, so the point
        // id goes into the query without further encoding.
        pointIdField = new TextField("Номер точки:", "", 10, TextField.NUMERIC);
        passwordField = new TextField("Пароль:", "", 30, TextField.PASSWORD);
        loadCommand = new Command("Загрузить", Command.OK, 0);
        exitCommand = new Command("Выход", Command.BACK, 0);
        addCommand(exitCommand);
        addCommand(loadCommand);
        // An empty-valued StringItem used only as a notice above the two input fields.
        append(new StringItem("Для продолжения работы необходимо загрузить настройки!", ""));
        append(pointIdField);
        append(passwordField);
    }

    protected final void onCommand(Command c)
    {
        if (c == loadCommand)
        {
            try
            {
                // The query is built as key=value pairs joined by '&'. For point 42 it reads
                // "command=JT_EXPORT_CONFIGURATION&pointid=42&password=...&system_info=...". The
                // password and system info are passed through Encoder.encode.
                StringBuffer url = new StringBuffer();
                url.append("command=JT_EXPORT_CONFIGURATION");
                url.append((new StringBuffer("&pointid=")).append(pointIdField.getString()).toString());
                url.append((new StringBuffer("&password=")).append(Encoder.encode(passwordField.getString())).toString());
                url.append((new StringBuffer("&system_info=")).append(Encoder.encode(Application.getSystemInfo())).toString());
                // The task is started with this form as both the current screen and the response
                // handler, so the reply comes back through createScreen below.
                Request req = new Request(url.toString(), false, false);
                (new ConnectionTask(this, req, "Загрузка конфигурации", this)).start();
            }
            catch (Exception e)
            {
                // A failure while building or starting the request is only shown over this form,
                // so the user can correct the fields and try again.
                Application.showError((new StringBuffer("Ошибка загрузки конфигурации:\n")).append(e.toString()).toString(), this);
            }
        } else
        if (c == exitCommand)
            Application.exitApp();
    }

    public final Displayable createScreen(Response r)
    {
        try
        {
            // A null response or one with no chunks is rejected before getFirstItem is read.
            if (r == null || r.chunks.size() <= 0)
                throw new Exception("Сервер не вернул ответ!");
            ResponseLine err = r.getFirstItem();
            if (err == null)
                throw new Exception("Пустой ответ сервера!");
            // A non-null code on the first line means the server reported an error. The message is
            // built as "<text> (<code>)", or "<text> (<code> <detail>)" when error text is
            // present, for example "... (5 detail)".
            if (err.getCode() != null)
            {
                String msg = (new StringBuffer(String.valueOf(PaymentImpl.getErrorText(err.getCode())))).append(" (").append(err.getCode().toString()).toString();
                if (err.getErrorText() != null)
                    msg = (new StringBuffer(String.valueOf(msg))).append(" ").append(err.getErrorText()).toString();
                msg = (new StringBuffer(String.valueOf(msg))).append(")").toString();
                throw new Exception((new StringBuffer("Сервер вернул ошибку: ")).append(msg).toString());
            }
            Log.info("Loading settings ...");
            // step records the stage in progress, so the wrapped message names where the failure
            // happened, for example "parsing XML".
            String step = "";
            try
            {
                step = "getting bytes";
                // The text is turned back into bytes with Application.encoding, the same charset
                // the parsers use for every stage.
                byte data[] = r.getText().getBytes(Application.encoding);
                step = "parsing XML";
                Settings settings = SettingsXmlParser.parse(data);
                step = "applying settings";
                // Settings are only written to storage here, not set on Application.
                // Application.initServices runs after all three saves.
                RecordStorage.saveRecord(Application.settingsKey, settings);
            }
            catch (Exception e)
            {
                throw new Exception((new StringBuffer("Ошибка загрузки настроек (")).append(step).append("):\n").append(e.toString()).toString());
            }
            Log.info("Loading providers ...");
            try
            {
                // The same response text is parsed again. If this stage fails, the settings saved
                // above stay stored.
                ItemList providers = ProviderXmlParser.parse(r.getText().getBytes(Application.encoding));
                RecordStorage.saveRecord(Application.providersKey, providers);
            }
            catch (Exception e)
            {
                throw new Exception((new StringBuffer("Ошибка загрузки списка провайдеров:\n")).append(e.toString()).toString());
            }
            Log.info("Loading commissions ...");
            try
            {
                CommissionList commissions = CommissionsXmlParser.parse(r.getText().getBytes(Application.encoding));
                RecordStorage.saveRecord(Application.commissionsKey, commissions);
            }
            catch (Exception e)
            {
                throw new Exception((new StringBuffer("Ошибка загрузки списка комиссий:\n")).append(e.toString()).toString());
            }
            // Reached only when settings, providers and commissions have all been saved.
            Application.initServices();
            return null;
        }
        catch (Throwable t)
        {
            // Any Throwable, checked or not, leaves createScreen unchanged and undeclared.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T) t;
    }
}
