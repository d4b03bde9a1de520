/*
 * Mutable pair of strings; MaskedField keeps each parsed list option as one.
 */
package unnamed;

public final class KeyValue
{
  public String key;
  public String value;

  public KeyValue(String skey, String svalue)
  {
    this.key = skey;
    this.value = svalue;
  }
}
