package unnamed;

/**
 * Subscribes to a source. In state 1 it goes through the session and records the returned key;
 * otherwise FeedManager subscribes. A lock timeout ends the call silently.
 */
final class MessageSendThread extends Thread {

    public final void run() {
        if (ReaderService.getStateOf(service) == 1) {
            ResourcePath path = ResourcePath.create(ReaderService.getFeedCache(service), sourceId);
            TextKey key = null;
            try {
                key = ReaderService.getSession(service).subscribe(path, "YOUR_APP_ID");
            } catch (LockTimeoutException ex) {
                return;
            }

            // For the home feed the key is kept as pending instead of stored, whatever fetch is.
            if (!service.isHomeFeed(sourceId)) {
                if (fetch) {
                    ReaderService.getFeedStore(service).addSubscription(key.toString(), sourceId);
                }
            } else {
                ReaderService.setPendingFeed(service, key.toString());                
            }
        } else {
            FeedManager.getInstance().subscribe(sourceId);
            if (fetch) {
                service.fetchSources(new String[]{sourceId}, false);
            }
        }
    }
    private final String sourceId;
    private final boolean fetch;
    private final ReaderService service;

    MessageSendThread(ReaderService s, String sourceId, boolean fetch) {
        this.service = s;
        this.sourceId = sourceId;
        this.fetch = fetch;
    }
}
