/*
 * A confirmation dialog that, once confirmed, requests the settings export. From the reply it
 * merges settings onto the current ones and parses the commission list. It installs each in
 * Application and stores it, then shows an info message over the parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

public final class SettingsUpdateForm extends ConfirmAlert
    implements ResponseHandler
{
    public SettingsUpdateForm(Navigable parent)
    {
        super(parent, "Загрузка настроек", "Загрузить настройки с сервера?", "Загрузить");
        new Command("Загрузить", Command.OK, 0);
    }

    public final void onConfirm()
    {
        StringBuffer url = new StringBuffer();
        url.append("command=JT_EXPORT_SETTINGS");
        Request req = new Request(url.toString(), true, true);
        (new ConnectionTask((Displayable) super.parent, req, "Загрузка настроек", this)).start();
    }

    public final Displayable createScreen(Response r)
    {
        try
        {
            if (r == null)
                throw new Exception("Сервер не вернул ответ!");
            // If getFirstItem throws, that is treated as having no error line, and parsing
            // continues.
            ResponseLine err = null;
            try
            {
                err = r.getFirstItem();
            }
            catch (Exception ee)
            {
                err = null;
            }
            // Only a first line with a non-null code aborts the load. A null line or a null code
            // falls through to parsing.
            if (err != null && err.getCode() != null)
                throw new Exception((new StringBuffer("Сервер вернул ошибку (")).append(err.getCode()).append("):\n").append(err.getErrorText()).toString());
            Log.info("Loading settings ...");
            try
            {
                // parseWith starts from the current settings, so values absent from the response
                // are kept.
                Settings current = SettingsXmlParser.parseWith(r.getText().getBytes(Application.encoding), Application.getSettings());
                Application.setSettings(current);
                // Settings are committed before commissions are parsed. A commission failure
                // leaves the new settings in force.
                RecordStorage.saveRecord(Application.settingsKey, current);
            }
            catch (Exception e)
            {
                throw new Exception((new StringBuffer("Ошибка загрузки настроек:\n")).append(e.getMessage()).toString());
            }
            Log.info("Loading commissions ...");
            try
            {
                CommissionList clist = CommissionsXmlParser.parse(r.getText().getBytes(Application.encoding));
                Application.setCommissionList(clist);
                RecordStorage.saveRecord(Application.commissionsKey, clist);
            }
            catch (Exception e)
            {
                throw new Exception((new StringBuffer("Ошибка загрузки списка комиссий:\n")).append(e.getMessage()).toString());
            }
            Application.showInfo("Настройки загружены с сервера.", (Displayable) getParent());
            return null;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T) t;
    }
}
