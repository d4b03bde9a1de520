package unnamed;

/** Base of the ASN.1 nodes. */
public abstract class Element {
}
