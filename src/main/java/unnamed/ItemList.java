package unnamed;

import java.util.Enumeration;

/** The list of providers and provider groups. */
public interface ItemList extends Persistable {
    void        addProvider(Object provider);
    Destination findProvider(Integer providerId);
    void        applyTo(Commission commission);
    int         size();
    Object      elementAt(int index);
    Enumeration elements();
}
