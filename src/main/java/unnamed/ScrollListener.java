package unnamed;

/**
 * Told by ItemList2 each time its scroll offset changes.
 */
public interface ScrollListener {

    void scrollChanged();
}
