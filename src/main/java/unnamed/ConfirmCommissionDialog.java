package unnamed;

import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

public final class ConfirmCommissionDialog extends ConfirmAlert {
   private Commission commission = null;


   public ConfirmCommissionDialog(final Navigable parent, final Commission comm) {
      super(parent,
            "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u044f",
            new StringBuffer().append(
                  "\u0412\u0441\u0435 \u043f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043a\u043e\u043c\u0438\u0441\u0441\u0438\u0439 \u0443 \u043f\u0440\u043e\u0432\u0430\u0439\u0434\u0435\u0440\u043e\u0432 \u0431\u0443\u0434\u0443\u0442 \u043f\u043e\u0442\u0435\u0440\u044f\u043d\u044b.\n\u0412\u044b \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c \u043a\u043e\u043c\u0438\u0441\u0441\u0438\u044e \"")
                  .append(comm.getName())
                  .append("\" \u043a\u043e \u0432\u0441\u0435\u043c \u043f\u0440\u043e\u0432\u0430\u0439\u0434\u0435\u0440\u0430\u043c?  ")
                  .toString(),
            "\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c");
      this.commission = comm;
   }


   public final void onConfirm() {
      try {
         Application.getProviderList().applyTo(this.commission);
         RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
         Application.showInfo("\u041a\u043e\u043c\u0438\u0441\u0441\u0438\u044f \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0430 \u043a\u043e \u0432\u0441\u0435\u043c \u043f\u0440\u043e\u0432\u0430\u0439\u0434\u0435\u0440\u0430\u043c.",
               (Displayable)this.getParent());
      } catch (final Exception e) {
         Application.showError(new StringBuffer().append(
               "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043a\u043e\u043c\u0438\u0441\u0441\u0438\u0438: ")
               .append(e.getMessage()).toString(),
               (Displayable)this.getParent());
         Log.error(new StringBuffer().append(
               "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043a\u043e\u043c\u0438\u0441\u0441\u0438\u0438: ")
               .append(e.toString()).toString());
      }
   }
}
