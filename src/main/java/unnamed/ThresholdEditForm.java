package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

public final class ThresholdEditForm extends FormScreen {
   private Commission commission = null;

   private Threshold threshold = null;

   private ChoiceGroup typeGroup = new ChoiceGroup("\u0422\u0438\u043f \u043f\u043e\u0440\u043e\u0433\u0430", Choice.EXCLUSIVE);

   private TextField sumField = new TextField("\u0414\u0435\u0439\u0441\u0442\u0432\u0443\u0435\u0442 \u0434\u043e \u0441\u0443\u043c\u043c\u044b:", "",
                                              10, TextField.NUMERIC);

   private TextField integerField = new TextField("\u0426\u0435\u043b\u0430\u044f \u0447\u0430\u0441\u0442\u044c:", "",
                                                  2, TextField.NUMERIC);

   private TextField fractionField = new TextField("\u0414\u0440\u043e\u0431\u043d\u0430\u044f \u0447\u0430\u0441\u0442\u044c:",
                                                   "", 2, TextField.NUMERIC);

   private static final Command saveCommand = new Command("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", Command.OK, 0);


   public ThresholdEditForm(final Navigable parent,
                            final Commission comm) {
      this(parent, comm, null);
   }


   public ThresholdEditForm(final Navigable parent, final Commission comm,
                            final Threshold threshold) {
      super("\u0421\u043f\u0438\u0441\u043e\u043a \u043f\u043e\u0440\u043e\u0433\u043e\u0432:", parent);
      this.commission = comm;
      this.threshold = threshold;
      this.addCommand(ThresholdEditForm.saveCommand);
      this.typeGroup.insert(0, "\u041f\u0440\u043e\u0446\u0435\u043d\u0442", null);
      this.typeGroup.insert(1, "\u0421\u0443\u043c\u043c\u0430", null);
      if (this.threshold != null) {
         this.typeGroup.setSelectedIndex(this.threshold.getType(), true);
         if (this.threshold.getLimit() != null) {
            this.sumField.setString(Long.toString(this.threshold.getLimit().getUnits()));
         }

         if (this.threshold.getValue() != null) {
            this.integerField.setString(Long.toString(this.threshold.getValue().getUnits()));
            this.fractionField.setString(Long.toString(this.threshold.getValue().
                  getCents()));
         }
      } else {
         this.typeGroup.setSelectedIndex(0, true);
      }

      this.append(this.typeGroup);
      this.append(this.sumField);
      this.append(this.integerField);
      this.append(this.fractionField);
   }


   protected final void onCommand(final Command command) {
      if (command == ThresholdEditForm.saveCommand) {
         try {
            Threshold range;
            if (this.threshold == null) {
               range = new CommissionRange();
            } else {
               range = this.threshold;
            }

            Amount limit = new Amount(0L);
            if (this.sumField.getString() != null && this.sumField.getString().trim().length() > 0) {
               limit = new Amount(this.sumField.getString());
            }

            if (this.commission.hasThreshold(range, limit)) {
               throw new Exception(new StringBuffer().append(
                     "\u0412 \u044d\u0442\u043e\u0439 \u043a\u043e\u043c\u0438\u0441\u0441\u0438\u0438 \u0443\u0436\u0435 \u0435\u0441\u0442\u044c \u043f\u043e\u0440\u043e\u0433 \u043f\u043e \u0441\u0443\u043c\u043c\u0435 ")
                     .append(limit.toString()).append("!").toString());
            }

            range.setType(this.typeGroup.getSelectedIndex());
            range.setLimit(limit);
            int integer = 0;
            int fraction = 0;
            if (this.integerField.getString() != null && this.integerField.getString().trim().length() > 0) {
               integer = Integer.parseInt(this.integerField.getString());
            }

            if (this.fractionField.getString() != null && this.fractionField.getString().trim().length() > 0) {
               fraction = Integer.parseInt(this.fractionField.getString());
            }

            range.setValue(new Amount(integer, fraction));
            if (this.threshold == null) {
               this.commission.addThreshold(range);
            }

            RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
            this.getParent().show();
         } catch (final Exception e) {
            Application.showError(e.getMessage(), (Displayable)this.getParent());
         }
      }
   }
}
