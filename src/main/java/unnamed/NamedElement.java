/*
 * Base for elements with an optional name; getName stays overridable.
 */
package unnamed;

public class NamedElement
  implements Direction
{
  private String name = null;

  public final void setName(String value) { this.name = value; }

  public String getName() {
    return this.name;
  }
}
