package unnamed;

/** Target of ASN.1 encoding. */
public interface Output {
}
