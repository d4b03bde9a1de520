package unnamed;

import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

public final class DeleteThresholdDialog extends ConfirmAlert {
   private Commission commission = null;

   private Threshold threshold = null;


   public DeleteThresholdDialog(final Navigable parent, final Commission comm,
                                final Threshold threshold) {
      super(parent, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c?",
            new StringBuffer().append(
                  "\u0425\u043e\u0442\u0438\u0442\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u043e\u0440\u043e\u0433 \"")
                  .append(threshold.toString()).append("\"?").toString(),
            "\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
      this.commission = comm;
      this.threshold = threshold;
   }


   public final void onConfirm() {
      try {
         this.commission.thresholds.removeElement(this.threshold);
         this.commission.updateThresholds();
         RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
         ((ConfirmAlert)this).getParent().show();
      } catch (final Exception e) {
         Application.showError(e.getMessage(), (Displayable)this.getParent());
      }
   }
}
