/*
 * A confirmation dialog. Once confirmed, it requests the provider export and handles the reply in
 * createScreen. From that one response it parses a provider list and a settings update merged onto
 * the current settings. It installs each in Application and persists it, then shows an info
 * message over the parent.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

public final class OperatorsUpdateForm extends ConfirmAlert
    implements ResponseHandler
{
    public OperatorsUpdateForm(Navigable parent)
    {
        super(parent, "Обновление операторов", "Загрузить список операторов с сервера?", "Загрузить");
    }

    public final void onConfirm()
    {
        StringBuffer url = new StringBuffer();
        url.append("command=JT_EXPORT_PROVIDERS");
        Request req = new Request(url.toString(), true, true);
        (new ConnectionTask((Displayable) super.parent, req, "Загрузка операторов..", this)).start();
    }

    public final Displayable createScreen(Response r)
    {
        try
        {
            Log.info("Loading providers ...");
            try
            {
                // Providers are parsed from the joined chunks after CyrillicCodec.decode. Settings
                // below are parsed from r.getText() instead.
                ItemList list = ProviderXmlParser.parse(CyrillicCodec.decode(r.joinChunks()).getBytes(Application.encoding));
                Application.setProviderList(list);
                // The value saved is read back from Application after setList, so storage holds
                // whatever Application now returns.
                RecordStorage.saveRecord(Application.providersKey, Application.getProviderList());
            }
            catch (Exception e)
            {
                throw new Exception((new StringBuffer("Ошибка загрузки списка провайдеров:\n")).append(e.getMessage()).toString());
            }
            Log.info("Loading settings ...");
            try
            {
                // parseWith is given the current settings, so the response is applied on top of
                // them rather than starting from scratch.
                Settings parsed = SettingsXmlParser.parseWith(r.getText().getBytes(Application.encoding), Application.getSettings());
                Application.setSettings(parsed);
                RecordStorage.saveRecord(Application.settingsKey, Application.getSettings());
            }
            catch (Exception e)
            {
                throw new Exception((new StringBuffer("Ошибка загрузки настроек:\n")).append(e.getMessage()).toString());
            }
            // Reached only if providers and settings were both stored. A settings failure leaves
            // the new provider list already saved.
            Application.showInfo("Провайдеры загружены.", (Displayable) getParent());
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
