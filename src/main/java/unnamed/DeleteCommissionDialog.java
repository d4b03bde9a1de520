/*
 * Confirmation alert for deleting a commission. On confirm it removes the commission from the
 * shared commission list, saves that list under commissionsKey, and shows the parent screen again.
 * If something fails, an error naming the exception message is shown over the parent.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

public final class DeleteCommissionDialog extends ConfirmAlert {
   private Commission commission = null;


   public DeleteCommissionDialog(final Navigable parent, final Commission comm) {
      super(parent, "Удалить?",
            new StringBuffer().append(
            "Хотите удалить комиссию \"")
            .append(comm.getName()).append("\"?").toString(),
            "Удалить");
      this.commission = comm;
   }


   public final void onConfirm() {
      try {
         Application.getCommissionList().removeCommission(this.commission);
         RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
         ((ConfirmAlert)this).getParent().show();
      } catch (final Exception e) {
         Application.showError(new StringBuffer().append(
               "Ошибка удаления комиссии: ")
               .append(e.getMessage()).toString(),
               (Displayable)this.getParent());
      }
   }
}
