package unnamed;

/** Signs requests and verifies the server's answers. */
public interface Signer {
    String sign(byte[] data);
    /**
     * Returns nothing, so a bad signature can only be reported by throwing.
     */
    void   verify(byte[] data, byte[] sign);
}
