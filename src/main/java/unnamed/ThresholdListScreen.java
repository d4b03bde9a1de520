package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;

/**
 * Numbered list of one commission's thresholds. It is rebuilt on every show, so changes made in
 * the edit form or the delete dialog appear on return. The hashtable maps each row index to its
 * threshold, and onSelect and the delete command use it to find what was picked. Add opens an
 * empty edit form, selecting a row edits it, and delete asks for confirmation first.
 */
public final class ThresholdListScreen extends ListScreen {
   private Commission commission = null;

   private Hashtable thresholds = new Hashtable();

   private static final Command addCommand = new Command("Добавить", Command.OK, 0);

   private static final Command deleteCommand = new Command("Удалить", Command.OK, 1);


   public ThresholdListScreen(final Navigable parent, final Commission comm) {
      super("Список порогов:", parent);
      this.commission = comm;
      this.addCommand(ThresholdListScreen.addCommand);

   }


   public final void loadItems() {
      // Delete is offered only while at least one threshold exists.
      if (this.commission.thresholds.size() > 0) {
         this.addCommand(ThresholdListScreen.deleteCommand);
      } else {
         this.removeCommand(ThresholdListScreen.deleteCommand);
      }
      // All rows are removed before the list is rebuilt.
      while (this.size() > 0) {
         this.delete(0);
      }

      int i = 0;
      Enumeration enumeration = this.commission.thresholds.elements();

      // The update clause runs after each body. For the first element, key 0 is stored and i
      // becomes 1, and then row 0 is inserted as "1. " plus that threshold's text.
      for (; enumeration.hasMoreElements(); this.insert(i - 1,
            new StringBuffer().append(Integer.toString(i)).append(". ").append(
            this.thresholds.get(new Integer(i - 1)).toString()).
            toString(), null)) {
         this.thresholds.put(new Integer(i++),
                             enumeration.nextElement());
      }

   }


   public final void show() {
      this.loadItems();
      super.show();
   }


   protected final void onCommand(final Command command) {
      if (command == ThresholdListScreen.addCommand) {
         (new ThresholdEditForm(this, this.commission)).show();
         return;
      }
      final Threshold threshold;
      // A selected index with no mapped threshold gives null, and then no dialog opens.
      if (command == ThresholdListScreen.deleteCommand
            && (threshold = (Threshold)this.thresholds.get(new Integer(this.getSelectedIndex()))) != null) {
         (new DeleteThresholdDialog(this, this.commission, threshold)).show();
      }
   }


   protected final void onSelect(final int index) {
      final Threshold threshold;
      if ((threshold = (Threshold)this.thresholds.get(new Integer(index))) != null) {
         (new ThresholdEditForm(this, this.commission, threshold)).show();
      }
   }
}
