package unnamed;

/**
 * Called on the queue's worker thread after a task's run returns.
 */
public interface Listener {

    public void onComplete();
}
