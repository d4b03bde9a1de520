package unnamed;

/** An object with an order. */
public interface Ordered {
    int compareTo(Ordered other);
}
