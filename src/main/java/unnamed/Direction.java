package unnamed;

/** An entry of the provider list. */
public interface Direction {
    String getName();
}
