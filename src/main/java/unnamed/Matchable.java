package unnamed;

/** An object that stands for an ASN.1 node. */
public interface Matchable {
    Element getElement();
}
