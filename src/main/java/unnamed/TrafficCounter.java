package unnamed;

/**
 * Bytes read and sent over the network, stored as "incoming|outgoing".
 */
public final class TrafficCounter implements Persistable {

    public long incoming = 0;
    public long outgoing = 0;

    public final void fromBytes(byte [] bytes) {
        // Null input leaves both counters unchanged.
        if (bytes == null) return;

        StringBuffer    value = new StringBuffer();

        // Every '|' closes the first value; the remainder is the second one
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '|') {
                this.incoming = Long.parseLong(value.toString());
                value = new StringBuffer();
            }
            else {
                value.append((char) bytes[i]);
            }
        }
        this.outgoing = Long.parseLong(value.toString());
    }

    public final byte [] toBytes() {
        StringBuffer theBytes = new StringBuffer();
        theBytes.append(Long.toString(this.incoming));
        theBytes.append('|');
        theBytes.append(Long.toString(this.outgoing));
        return theBytes.toString().getBytes();
    }
}
