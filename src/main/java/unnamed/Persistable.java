/*
 * Contract for objects that write their state to a byte array and restore it from one.
 */
package unnamed;

public interface Persistable {
    byte[] toBytes();
    void   fromBytes(byte[] bytes);
}
