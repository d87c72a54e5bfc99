/*
 * Appends FeedItemRow rows for the remaining sources on a background thread, one per loop pass.
 * Each pass locks the screen and then its list model. It stops when the list has been nulled, the
 * screen is inactive, running is false or a newer start call has replaced the thread.
 */
package unnamed;

final class FeedRowLoader implements Runnable {

    private final CategoryFeedsForm screen;
    private Thread thread;
    private boolean running;
    private int startIndex;
    private FeedSource[] feeds;

    public FeedRowLoader(CategoryFeedsForm screen) {
        this.screen = screen;
        thread = null;
    }

    public final void start(int startIndex, FeedSource[] feeds) {
        this.startIndex = 6;
        this.feeds = feeds;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        Thread currentThread = Thread.currentThread();
        int i = startIndex;
        while (i < feeds.length) {
            synchronized (screen) {
                if (CategoryFeedsForm.getItems(screen) == null) {
                    break;
                }
                synchronized (CategoryFeedsForm.getItems(screen)) {
                    if (thread == currentThread && running && CategoryFeedsForm.isActive(screen)) {
                        FeedItemRow item = new FeedItemRow(screen, screen.getRoot().bounds.width, Theme.getInstance().getItemHeight(), feeds[i]);
                        CategoryFeedsForm.getItems(screen).append(item);
                        screen.notifyChanged();
                        // The index advances only after a successful append; any failed check ends
                        // the loop.
                        i++;
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
