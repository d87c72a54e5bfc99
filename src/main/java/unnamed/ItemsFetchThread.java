package unnamed;

/**
 * Runs fetchItemsNow for the given feed ids and item count off the calling thread.
 */
final class ItemsFetchThread extends Thread {

    public final void run() {
        service.fetchItemsNow(feeds, count);
    }
    private final ReaderService service;
    private final String[] feeds;
    private final int count;

    ItemsFetchThread(ReaderService s, String[] feeds, int count) {
        this.service = s;
        this.feeds = feeds;
        this.count = count;
    }
}
