package unnamed;

/** A screen that can be shown and knows the screen it came from. */
public interface Navigable {
    void show();
    Navigable getParent();
}
