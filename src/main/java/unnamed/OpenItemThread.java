package unnamed;

/**
 * Opens the item at a given index in a background thread.
 */
final class OpenItemThread extends Thread {

    /**
     * Handle to the parent.
     */
    private final BookshelfCanvas owner;

    /**
     * Index of the item to open.
     */
    private final int index;

    /**
     * Creates a new thread to handle open action.
     * @param parent the bookshelf canvas
     * @param position the index of the target item
     */
    OpenItemThread(final BookshelfCanvas parent, final int position) {
        super();

        owner = parent;
        index = position;
    }

    /**
     * Selects the item at the index.
     */
    public final void run() {
        // The items lock keeps the list from being replaced between the lookup and the toggle. The
        // index must still be in range and hold an ArticlePage.
        synchronized (BookshelfCanvas.getItemsLock(owner)) {
            final ArticlePage item = (ArticlePage) BookshelfCanvas.getItems(owner).getItem(index);
            BookshelfCanvas.selectItem(owner, index, item);
        }
    }
}
