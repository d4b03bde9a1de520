/*
 * Parsed form of a type-1 mask, filled by MaskedField.setMask.
 */
package unnamed;

final class MaskInfo
{
  public String pattern = null;
  public boolean keepLiterals = false;
  public String template = null;
  public boolean numeric = false;
}
