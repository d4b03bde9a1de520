/*
 * Declares a named group of providers that holds destinations, returns them as an ItemList and
 * writes itself as XML.
 */
package unnamed;

/** A group of providers. */
public interface Container extends Direction {
    void     setName(String name);
    void     addItem(Destination item);
    ItemList getItems();
    void     appendXml(StringBuffer sb);
}
