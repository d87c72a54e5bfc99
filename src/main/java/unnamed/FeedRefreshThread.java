/*
 * Background thread that loads the stored feed ids, passes them to fetchSourcesQuietly, and only
 * then sets the source store suspended.
 */
package unnamed;

import java.util.Vector;

final class FeedRefreshThread
        extends Thread {

    public final void run() {
        Vector ids = FeedStore.getInstance().loadFeeds();
        service.fetchSourcesQuietly(ids);
        ReaderService.sourceStoreOf(service).setSuspended(true);
    }
    private final ReaderService service;

    FeedRefreshThread(ReaderService service) {
        this.service = service;
    }
}
