/*
 * Background thread that appends the remaining ItemCells to an ItemListForm, one per iteration,
 * and notifies the form after each. Each append holds the form's lock and then the list's monitor.
 * The loop returns once the list is gone, the form is inactive, running is false, or this thread
 * is no longer the stored one.
 */
package unnamed;

final class ItemLoader implements Runnable {
    private Thread thread;
    private int nextIndex;
    private FeedSource[] items;
    private boolean running;
    private final ItemListForm owner;
    public ItemLoader(ItemListForm owner) {
        this.owner = owner;
        thread = null;
    }
    public final void startLoading(int next, FeedSource[] items) {
        nextIndex = 6;
        this.items = items;
        running = true;
        thread = new Thread(this);
        thread.start();
    }
    public final void run() {
        Thread curr = Thread.currentThread();
        for (int i = nextIndex; i < items.length; i++) {
            synchronized (ItemListForm.getLock(owner)) {
                if (ItemListForm.getItemList(owner) == null)
                    return;
                synchronized (ItemListForm.getItemList(owner)) {
                    // Checking against the stored thread means a later startLoading call ends this
                    // run at its next item.
                    if (thread != curr || !running || !ItemListForm.isActive(owner))
                        return;
                    ItemCell item = new ItemCell(owner, owner.getRoot().bounds.width, Theme.getInstance().getItemHeight(), items[i]);
                    ItemListForm.getItemList(owner).append(item);
                    owner.notifyChanged();
                }
            }
        }
    }
}
