package unnamed;

/**
 * Handles the pending items popup action.
 */
final class PendingFlushThread   extends Thread {

    /**
     * Handle to the parent.
     */
    private final BookshelfCanvas owner;

    private final GestureView popup;

    /**
     * Creates a background thread to move the pending items into the list.
     * @param parent the bookshelf canvas
     * @param sourcePopup the popup that triggered the action
     */
    PendingFlushThread(final BookshelfCanvas parent, final GestureView sourcePopup) {
        super();

        owner = parent;
        popup = sourcePopup;
    }

    /**
     * Moves the pending items into the list.
     */
    public final void run() {
        // Only the pending items popup triggers a flush. The current screen must be a
        // BrowserScreen.
        if (popup instanceof UnreadBadge) {
            ((BrowserScreen) ScreenState.getCurrent()).showProgress();
            // Holds the items lock and then the library lock, so the flush cannot interleave with
            // list replacement or loading.
            synchronized (BookshelfCanvas.getItemsLock(owner)) {
                synchronized (BookshelfCanvas.getLibrary(owner)) {
                    BookshelfCanvas.triggerFlush(owner);
                }
            }
            ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
        }
    }
}
