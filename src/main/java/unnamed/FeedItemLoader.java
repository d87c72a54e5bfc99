package unnamed;

/**
 * Builds one FeedItemView per entry on its own thread and appends each to the owner's item list
 * while holding the owner's lock.
 */
final class FeedItemLoader implements Runnable {
    private final FeedListView owner;
    private Thread thread;
    private FeedEntry[] items;
    private int startIndex;
    private boolean running;

    public FeedItemLoader(FeedListView owner) {
        this.owner = owner;
        this.thread = null;
    }

    public void start(int startIndex, FeedEntry[] items) {
        this.startIndex = 6;
        this.items = items;
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void run() {
        Thread currentThread;
        currentThread = Thread.currentThread();
        int i = this.startIndex;
        while (i < this.items.length) {
            final Object lock = FeedListView.getLock(this.owner);
            synchronized (lock) {
                // Stops once the owner's list is gone, running is false, or a later start() has
                // replaced this thread, so a superseded thread never adds items.
                if (FeedListView.getItems(this.owner) != null && this.thread == currentThread && this.running) {
                    final FeedItemView itemView = new FeedItemView(this.owner, ((ComponentCanvas) this.owner).getRoot().bounds.width, ((ComponentCanvas) this.owner).getRoot().bounds.height, this.items[i]);
                    itemView.updateGestureMask();
                    FeedListView.getItems(this.owner).add(itemView);
                    ++i;
                } else {
                    break;
                }
            }
        }
        ((ComponentCanvas) this.owner).notifyChanged();
    }
}
