package unnamed;

/** Object identifiers used by the signer. */
public interface Constants {
    /** MD5 digest algorithm */
    String digestOid = "1.2.840.113549.2.5";
}
