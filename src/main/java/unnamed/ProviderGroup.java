/*
 * Named group of Destination items with a fallback name when none is set. appendXml emits a p-g
 * element wrapping each item's own XML, in the list's enumeration order.
 */
package unnamed;

import java.util.Enumeration;

public final class ProviderGroup extends NamedElement
  implements Container
{
  private ItemList items = new DefaultItemList();

  public final String getName() {
    return super.getName() != null ? super.getName() : "Группа операторов";
  }

  public final void addItem(Destination item) {
    this.items.addProvider(item);
  }

  public final ItemList getItems() {
    return this.items;
  }

  public final void appendXml(StringBuffer sb) {
    sb.append("\n<p-g");
    // getName never returns null here, so the n attribute is always written.
    if (getName() != null)
      sb.append(" n=\"" + FormatUtils.escapeXml(getName()) + "\"");
    sb.append(">");
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      ((Destination)e.nextElement()).appendXml(sb);
    }
    sb.append("\n</p-g>");
  }
}
