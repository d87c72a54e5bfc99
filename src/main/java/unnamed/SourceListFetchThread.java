/*
 * Thread that passes its given source vector to the service's fetchSourceList, so the caller does
 * not wait for the fetch.
 */
package unnamed;

import java.util.Vector;

final class SourceListFetchThread extends Thread {

    public final void run() {
        service.fetchSourceList(sources);
    }
    private final ReaderService service;
    private final Vector sources;

    SourceListFetchThread(ReaderService s, Vector sources) {
        this.service = s;
        this.sources = sources;
    }
}
