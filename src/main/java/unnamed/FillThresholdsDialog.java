package unnamed;

public final class FillThresholdsDialog extends ConfirmAlert {
   private Commission commission = null;


   public FillThresholdsDialog(final Navigable parent, final Commission comm) {
      super(parent,
            "\u0425\u043e\u0442\u0438\u0442\u0435 \u0441\u0440\u0430\u0437\u0443 \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a \u043f\u043e\u0440\u043e\u0433\u043e\u0432?",
            "\u0425\u043e\u0442\u0438\u0442\u0435 \u0441\u0440\u0430\u0437\u0443 \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a \u043f\u043e\u0440\u043e\u0433\u043e\u0432?",
            "\u0414\u0430");
      this.commission = comm;
   }


   public final void onConfirm() {
      (new ThresholdListScreen(this.getParent().getParent(),
                               this.commission)).show();
   }
}
