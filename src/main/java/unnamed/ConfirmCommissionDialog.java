/*
 * Confirmation alert that applies one commission to every provider when confirmed. It first calls
 * applyTo on the provider list and then saves the commission list under commissionsKey. It then
 * shows an info message over the parent screen. If any step throws, the message is shown as an
 * error and the full exception text is logged.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

public final class ConfirmCommissionDialog extends ConfirmAlert {
   private Commission commission = null;


   public ConfirmCommissionDialog(final Navigable parent, final Commission comm) {
      super(parent,
            "Подтверждение применения",
            new StringBuffer().append(
                  "Все предыдущие настройки комиссий у провайдеров будут потеряны.\nВы действительно хотите применить комиссию \"")
                  .append(comm.getName())
                  .append("\" ко всем провайдерам?  ")
                  .toString(),
            "Применить");
      this.commission = comm;
   }


   public final void onConfirm() {
      try {
         Application.getProviderList().applyTo(this.commission);
         RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
         // Shown with the parent as the screen to return to, so the alert is not shown again.
         Application.showInfo("Комиссия применена ко всем провайдерам.",
               (Displayable)this.getParent());
      } catch (final Exception e) {
         Application.showError(new StringBuffer().append(
               "Ошибка применения комиссии: ")
               .append(e.getMessage()).toString(),
               (Displayable)this.getParent());
         Log.error(new StringBuffer().append(
               "Ошибка применения комиссии: ")
               .append(e.toString()).toString());
      }
   }
}
