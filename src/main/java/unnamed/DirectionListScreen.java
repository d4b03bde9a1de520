/*
 * Drill-down list of providers and their nested groups. The root screen shows the provider list,
 * and each nested screen shows its container's items under the container's name. Picking a
 * Container opens another screen of this kind with this one as its parent. Picking a Destination
 * opens a commission selection screen; other elements do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import ru.cylavik.j2me.Application;

public final class DirectionListScreen extends ListScreen {
   private Container parent = null;


   public DirectionListScreen(final Navigable parent) {
      super("Выберите направление:", parent);
   }


   private DirectionListScreen(final Navigable parent, final Container container) {
      super(container.getName(), parent);
      // The root constructor leaves this null, which makes source() fall back to the provider
      // list.
      this.parent = container;
   }


   public final void loadItems() {
      final ItemList list = this.source();
      for (int i = 0; i < list.size(); ++i) {
         // Row i is element i of source(), which onSelect relies on to map a selected row back to
         // its element.
         this.insert(i, ((Direction)list.elementAt(i)).getName(), null);
      }
   }


   private ItemList source() {
      return (this.parent != null) ? this.parent.getItems() :
            Application.getProviderList();
   }


   protected final void onSelect(final int index) {
      final ItemList list;
      if ((list = this.source()).elementAt(index) instanceof Container) {
         final Container container = (Container)list.elementAt(index);
         (new DirectionListScreen(this, container)).show();
         return;
      }
      if (list.elementAt(index) instanceof Destination) {
         final Destination destination = (Destination)list.elementAt(index);
         (new CommissionSelectScreen(this, destination)).show();
      }
   }


   protected final void onCommand(final Command command) {}
}
