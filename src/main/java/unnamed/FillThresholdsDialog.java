package unnamed;

/**
 * Yes/no prompt shown after a commission is created. Confirming opens that commission's threshold
 * list with the prompt's grandparent as the list's parent, so going back skips the screen that
 * opened the prompt.
 */
public final class FillThresholdsDialog extends ConfirmAlert {
   private Commission commission = null;


   public FillThresholdsDialog(final Navigable parent, final Commission comm) {
      super(parent,
            "Хотите сразу заполнить список порогов?",
            "Хотите сразу заполнить список порогов?",
            "Да");
      this.commission = comm;
   }


   public final void onConfirm() {
      (new ThresholdListScreen(this.getParent().getParent(),
                               this.commission)).show();
   }
}
