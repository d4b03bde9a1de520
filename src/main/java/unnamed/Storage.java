package unnamed;

/** Signs requests and verifies the server's answers. */
public interface Storage {
    String sign(byte[] data);
    void   verify(byte[] data, byte[] sign);
}
