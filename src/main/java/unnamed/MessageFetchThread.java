package unnamed;

/**
 * Unsubscribes a source. In state 1 it goes through the session and removes the stored key;
 * otherwise FeedManager handles it. A lock timeout leaves the store unchanged.
 */
final class MessageFetchThread extends Thread {

    public final void run() {
        if (ReaderService.getStateOf(service) == 1) {
            ResourcePath path = ResourcePath.create(ReaderService.getFeedCache(service), sourceId);
            TextKey key = null;
            try {
                key = ReaderService.getSession(service).unsubscribe(path, "YOUR_APP_ID");
            } catch (LockTimeoutException ex) {
                return;
            }
            ReaderService.getFeedStore(service).removeSubscription(key.toString(), sourceId);
        } else {
            FeedManager.getInstance().unsubscribe(sourceId);
        }
    }
    private final String sourceId;
    private final ReaderService service;

    MessageFetchThread(ReaderService s, String source) {
        this.service = s;
        this.sourceId = source;
    }
}
