package unnamed;

/**
 * Unsubscribes a source. In state 1 it goes through the session and removes the stored key;
 * otherwise FeedManager handles it. A failed request (MbException) leaves the store unchanged.
 */
final class UnsubscribeThread extends Thread {

    public final void run() {
        if (ReaderService.modeOf(service) == 1) {
            ResourcePath path = ResourcePath.create(ReaderService.serviceJidOf(service), sourceId);
            TextKey key = null;
            try {
                key = ReaderService.sessionOf(service).unsubscribeChannel(path, "YOUR_APP_ID");
            } catch (MbException ex) {
                return;
            }
            ReaderService.sourceStoreOf(service).putPendingUnsubscribe(key.toString(), sourceId);
        } else {
            FeedManager.getInstance().disableFeed(sourceId);
        }
    }
    private final String sourceId;
    private final ReaderService service;

    UnsubscribeThread(ReaderService s, String source) {
        this.service = s;
        this.sourceId = source;
    }
}
