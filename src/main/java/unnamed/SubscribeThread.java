package unnamed;

/**
 * Subscribes to a source. In state 1 it goes through the session and records the returned key;
 * otherwise FeedManager subscribes. A failed request (MbException) ends the call silently.
 */
final class SubscribeThread extends Thread {

    public final void run() {
        if (ReaderService.modeOf(service) == 1) {
            ResourcePath path = ResourcePath.create(ReaderService.serviceJidOf(service), sourceId);
            TextKey key = null;
            try {
                key = ReaderService.sessionOf(service).subscribeChannel(path, "YOUR_APP_ID");
            } catch (MbException ex) {
                return;
            }

            // For the home feed the key is kept as pending instead of stored, whatever fetch is.
            if (!service.isHomeFeed(sourceId)) {
                if (fetch) {
                    ReaderService.sourceStoreOf(service).putPendingSubscribe(key.toString(), sourceId);
                }
            } else {
                ReaderService.setPendingFeed(service, key.toString());                
            }
        } else {
            FeedManager.getInstance().enableFeed(sourceId);
            if (fetch) {
                service.fetchSources(new String[]{sourceId}, false);
            }
        }
    }
    private final String sourceId;
    private final boolean fetch;
    private final ReaderService service;

    SubscribeThread(ReaderService s, String sourceId, boolean fetch) {
        this.service = s;
        this.sourceId = sourceId;
        this.fetch = fetch;
    }
}
