package unnamed;

import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

public final class DeleteCommissionDialog extends ConfirmAlert {
   private Commission commission = null;


   public DeleteCommissionDialog(final Navigable parent, final Commission comm) {
      super(parent, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c?",
            new StringBuffer().append(
            "\u0425\u043e\u0442\u0438\u0442\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043a\u043e\u043c\u0438\u0441\u0441\u0438\u044e \"")
            .append(comm.getName()).append("\"?").toString(),
            "\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
      this.commission = comm;
   }


   public final void onConfirm() {
      try {
         Application.getCommissionList().removeCommission(this.commission);
         RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
         ((ConfirmAlert)this).getParent().show();
      } catch (final Exception e) {
         Application.showError(new StringBuffer().append(
               "\u041e\u0448\u0438\u0431\u043a\u0430 \u0443\u0434\u0430\u043b\u0435\u043d\u0438\u044f \u043a\u043e\u043c\u0438\u0441\u0441\u0438\u0438: ")
               .append(e.getMessage()).toString(),
               (Displayable)this.getParent());
      }
   }
}
