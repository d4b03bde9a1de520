package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

/**
 * Form that creates or edits one threshold of a commission. A null threshold means saving builds a
 * new CommissionRange and adds it. Otherwise the given threshold is changed in place. Saving
 * parses the limit as an Amount, rejects a limit the commission already uses, sets type, limit and
 * value, and stores the whole commission list. Parse or store failures are shown as an error over
 * the parent screen.
 */
public final class ThresholdEditForm extends FormScreen {
   private Commission commission = null;

   private Threshold threshold = null;

   private ChoiceGroup typeGroup = new ChoiceGroup("Тип порога", Choice.EXCLUSIVE);

   private TextField sumField = new TextField("Действует до суммы:", "",
                                              10, TextField.NUMERIC);

   /**
    * The value's whole part and hundredths are typed into separate two-digit fields and joined on
    * save.
    */
   private TextField integerField = new TextField("Целая часть:", "",
                                                  2, TextField.NUMERIC);

   private TextField fractionField = new TextField("Дробная часть:",
                                                   "", 2, TextField.NUMERIC);

   private static final Command saveCommand = new Command("Сохранить", Command.OK, 0);


   public ThresholdEditForm(final Navigable parent,
                            final Commission comm) {
      this(parent, comm, null);
   }


   public ThresholdEditForm(final Navigable parent, final Commission comm,
                            final Threshold threshold) {
      super("Список порогов:", parent);
      this.commission = comm;
      this.threshold = threshold;
      this.addCommand(ThresholdEditForm.saveCommand);
      this.typeGroup.insert(0, "Процент", null);
      this.typeGroup.insert(1, "Сумма", null);
      if (this.threshold != null) {
         // The stored type is used as the choice index: 0 is the first option and 1 is the second.
         this.typeGroup.setSelectedIndex(this.threshold.getType(), true);
         if (this.threshold.getLimit() != null) {
            // Only the limit's whole units are prefilled; its cents are not shown.
            this.sumField.setString(Long.toString(this.threshold.getLimit().getUnits()));
         }

         if (this.threshold.getValue() != null) {
            this.integerField.setString(Long.toString(this.threshold.getValue().getUnits()));
            // getCents returns the magnitude, so a negative value prefills without a minus here.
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
            // An empty sum field leaves the limit at 0.00.
            if (this.sumField.getString() != null && this.sumField.getString().trim().length() > 0) {
               limit = new Amount(this.sumField.getString());
            }

            // Runs before any setter, so a rejected duplicate leaves an existing threshold
            // unchanged.
            if (this.commission.hasThreshold(range, limit)) {
               throw new Exception(new StringBuffer().append(
                     "В этой комиссии уже есть порог по сумме ")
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

            // Joined through the normalizing constructor: whole part 1 and fraction 5 give 1.05,
            // not 1.50.
            range.setValue(new Amount(integer, fraction));
            // An edited threshold already belongs to the commission, so only a new one is added.
            if (this.threshold == null) {
               this.commission.addThreshold(range);
            }

            RecordStorage.saveRecord(Application.commissionsKey, Application.getCommissionList());
            this.getParent().show();
         } catch (final Exception e) {
            // Also reached by a malformed sum, whose Amount constructor throws an undeclared
            // checked Exception, and by NumberFormatException from parseInt.
            Application.showError(e.getMessage(), (Displayable)this.getParent());
         }
      }
   }
}
