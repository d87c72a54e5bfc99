/*
 * Runs the owner's sendReport once, so the network post happens off the calling thread.
 */
package unnamed;

final class TrendingReportThread extends Thread {
    private final TrendingFeeds owner;

    TrendingReportThread(TrendingFeeds owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.sendReport();
    }
}
