/*
 * Confirmation alert that uploads settings and commissions to the server. On confirm it builds a
 * JT_IMPORT_SETTINGS request string and starts a ConnectionTask with this object as the
 * ResponseHandler. createScreen then checks the reply and reports success.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

/**
 * Диалог сохранения настроек на сервере.
 */
public final class SaveSettingsScreen extends ConfirmAlert
                                               implements ResponseHandler {

    /**
     * Создает новый объект <code>SaveSettingsScreen</code>.
     * 
     * @param parentScreen parent screen.
     */
    public SaveSettingsScreen(Navigable parentScreen) {
        super(parentScreen, "Сохранение настроек", 
              "Сохранить настройки на сервер?", "Сохранить");
    }

    /** @override */
    public final void onConfirm() {
        final StringBuffer sb = new StringBuffer();
        
        // Настройки.
        sb.append("command=JT_IMPORT_SETTINGS");
        // The buffer holds the command first, then the settings parameters, then the commission
        // parameters, all in one request string.
        Application.getSettings().appendParams(sb);
        
        // Комиссии.
        Application.getCommissionList().appendParams(sb);
        
        final Request request = new Request(sb.toString(), true, true);
        
        final ConnectionTask task = new ConnectionTask((Displayable) parent, 
                                                       request,
                                                       "Сохранение настроек", 
                                                       this);
        task.start();
    }
    
    public final Displayable createScreen(final Response response) throws Exception {
        try {
            // A null or chunkless response becomes an error. Every failure here, including one
            // from ResponseLineImpl.check, is rethrown with the "Ошибка сохранения настроек: "
            // prefix.
            if (response == null || response.chunks.size() == 0) {
                throw new Exception("Пустой ответ сервера.");
            }
            
            ResponseLineImpl.check(response.getFirstItem());
    
            Application.showInfo("Настройки сохранены на сервере.", (Displayable) getParent());
        }
        catch (final Exception e) {
            throw new Exception("Ошибка сохранения настроек: " +
                                          e.getMessage());
        }
        
        // Returns null because the success message has already been shown over the parent.
        return null;
    }
}
