/*
 * Background thread that loads the stored feed ids, fetches them quietly, updates the location
 * with true, and only then suspends the source store.
 */
package unnamed;

import java.util.Vector;

final class ListLoadThread
        extends Thread {

    public final void run() {
        Vector ids = FeedStore.getInstance().loadFeeds();
        service.fetchSourcesQuietly(ids);
        service.updateLocation(true);
        ReaderService.sourceStoreOf(service).setSuspended(true);
    }
    private final ReaderService service;

    ListLoadThread(ReaderService service) {
        this.service = service;
    }
}
