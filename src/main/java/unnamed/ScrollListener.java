package unnamed;

/**
 * Told by ScrollList each time its scroll offset changes.
 */
public interface ScrollListener {

    void scrollChanged();
}
