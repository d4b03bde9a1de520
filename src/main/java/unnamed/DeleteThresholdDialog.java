package unnamed;

import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

/**
 * Confirmation alert for removing one threshold from a commission. On confirm it removes the
 * threshold from the commission's vector and then calls updateThresholds. It saves the whole
 * commission list and returns to the parent. Any failure message is shown as is over the parent.
 */
public final class DeleteThresholdDialog extends ConfirmAlert {
   private Commission commission = null;

   private Threshold threshold = null;


   public DeleteThresholdDialog(final Navigable parent, final Commission comm,
                                final Threshold threshold) {
      super(parent, "Удалить?",
            new StringBuffer().append(
                  "Хотите удалить порог \"")
                  .append(threshold.toString()).append("\"?").toString(),
            "Удалить");
      this.commission = comm;
      this.threshold = threshold;
   }


   public final void onConfirm() {
      try {
         this.commission.thresholds.removeElement(this.threshold);
         // Runs after the removal so the commission works from the shortened vector.
         this.commission.updateThresholds();
         RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
         ((ConfirmAlert)this).getParent().show();
      } catch (final Exception e) {
         Application.showError(e.getMessage(), (Displayable)this.getParent());
      }
   }
}
