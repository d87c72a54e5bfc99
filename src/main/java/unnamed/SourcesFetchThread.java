package unnamed;

/**
 * Runs fetchSourcesByIds for the given feed ids off the calling thread.
 */
final class SourcesFetchThread extends Thread {

    public final void run() {
        service.fetchSourcesByIds(feeds);
    }
    private final ReaderService service;
    private final String[] feeds;

    SourcesFetchThread(ReaderService s, String[] feeds) {
        this.service = s;
        this.feeds = feeds;
    }
}
