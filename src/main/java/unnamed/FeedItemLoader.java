/*
 * Builds a FeedItemView for each feed item from startIndex onward on a background thread and
 * appends it to the owner screen's item list, queuing a thumbnail fetch for each one. Each step
 * holds the owner's lock and stops as soon as the list is gone, running is false, or a newer
 * start() has replaced the thread; the owner is then notified once.
 */
package unnamed;

final class FeedItemLoader implements Runnable {
    private final ChannelListScreen owner;
    private Thread thread;
    private FeedItem[] items;
    private int startIndex;
    private boolean running;

    public FeedItemLoader(ChannelListScreen owner) {
        this.owner = owner;
        this.thread = null;
    }

    public void start(int startIndex, FeedItem[] items) {
        this.startIndex = startIndex;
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
            final Object lock = ChannelListScreen.getLock(this.owner);
            synchronized (lock) {
                // Because start() reassigns this.thread, calling it again makes an older loop fail
                // this identity check and stop.
                if (ChannelListScreen.getItems(this.owner) != null && this.thread == currentThread && this.running) {
                    final FeedItemView itemView = new FeedItemView(this.owner, this.owner.getRoot().bounds.width, this.owner.getRoot().bounds.height, this.items[i]);
                    itemView.fetchThumbnail();
                    ChannelListScreen.getItems(this.owner).append(itemView);
                    ++i;
                } else {
                    break;
                }
            }
        }
        // Runs even after an early break, so whatever was appended gets redrawn.
        this.owner.notifyChanged();
    }
}
