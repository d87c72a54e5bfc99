package unnamed;

/**
 * Periodically relayouts the items while feeds are still loading.
 */
final class FooterRefreshThread extends Thread {

    /**
     * Handle to the parent.
     */
    private final BookshelfCanvas owner;

    /**
     * Creates a new thread to periodically refresh the screen if pending state.
     * @param parent the bookshelf canvas
     */
    FooterRefreshThread(final BookshelfCanvas parent) {
        super();

        owner = parent;
    }

    /**
     * Updates the layout of the items if they are loading in the background.
     */
    public final void run() {
        // Ends only when running is cleared. An interrupt just restarts the wait.
        while (BookshelfCanvas.isRunning(owner)) {
            try {
                synchronized (BookshelfCanvas.getWaitLock(owner)) {
                    // Wakes after 60 s or when refresh() notifies.
                    BookshelfCanvas.getWaitLock(owner).wait(60000);
                    if (BookshelfCanvas.isRunning(owner) && owner.isActive()) {
                        if (BookshelfCanvas.getLibrary(owner).getEntryCount() > 0) {
                            synchronized (BookshelfCanvas.getItemsLock(owner)) {
                                if (BookshelfCanvas.getItems(owner) != null && BookshelfCanvas.getItems(owner).size() > 0) {
                                    // A leading ImageTextItem means the list is showing a notice
                                    // rather than feeds, so nothing is relaid out.
                                    if (!(BookshelfCanvas.getItems(owner).getItem(0) instanceof ImageTextItem)) {
                                        BookshelfCanvas.getListView(owner).setupSlots(12, true, false);
                                        // Stops early if the canvas is shut down or made inactive
                                        // during the pass.
                                        for (int i = 0; i < BookshelfCanvas.getItems(owner).size()
                                                && BookshelfCanvas.isRunning(owner)
                                                && owner.isActive(); i++) {
                                            ArticlePage item = (ArticlePage) BookshelfCanvas.getItems(owner).getItem(i);
                                            ArticlePage.rebuildFooter(item, true);
                                            item.relayout(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A repaint is requested on every wake, even when nothing was relaid out.
                owner.notifyChanged();
            } catch (InterruptedException ex) {
                // Ignored
            }
        }
    }
}
