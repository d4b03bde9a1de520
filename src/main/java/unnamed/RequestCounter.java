package unnamed;

/** Counts the day's payments: 1 taken, 2 processed, 3 taken back. */
public interface RequestCounter extends Persistable {
    /**
     * how is 1 from enqueue, 2 when a payment reaches status 3 and 3 from delete.
     */
    void count(Payment payment, int how);
}
