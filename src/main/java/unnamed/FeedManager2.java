package unnamed;

/**
 * Process-wide holder of the current feed status. Each instance owns one refresh thread, which
 * runs from construction until destroy clears running.
 */
public final class FeedManager2 {
    private static FeedManager2 instance;
    private boolean refreshRequested = false;
    private FeedManager repository = null;
    private volatile Callback listener;
    private boolean running;
    private Object lock = new Object();
    private volatile FeedStatus status = null;

    /**
     * Creates the one manager and its refresh thread; a later call (startApp runs again after
     * pauseApp) keeps it.
     */
    public static synchronized void create() {
        if (instance == null) {
            instance = new FeedManager2();
        }
    }

    public static synchronized FeedManager2 getInstance() {
        return instance;
    }

    /**
     * Running is cleared under the lock and the waiter is woken, so the refresh thread exits on
     * its next check instead of after up to 10 seconds.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            synchronized (instance.lock) {
                instance.running = false;
                instance.lock.notifyAll();
            }
            instance = null;
        }
    }

    private FeedManager2() {
        this.running = true;
        repository = FeedManager.getInstance();
        new FeedRefreshThread2(this).start();
    }

    public final FeedStatus getStatus() {
        return status;
    }

    public final void setListener(Callback cb) {
        listener = cb;
    }

    /**
     * The refresh thread is woken from its timed wait, so it rebuilds the status at once.
     */
    public final void requestRefresh() {
        refreshRequested = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    static Object getLock(FeedManager2 mgr) {
        return mgr.lock;
    }

    static boolean isRunning(FeedManager2 mgr) {
        return mgr.running;
    }

    static FeedManager getRepository(FeedManager2 mgr) {
        return mgr.repository;
    }

    static boolean isRefreshRequested(FeedManager2 mgr) {
        return mgr.refreshRequested;
    }

    /**
     * The second argument is ignored, and the result is always false.
     */
    static boolean clearRefreshRequest(FeedManager2 mgr, boolean value) {
        mgr.refreshRequested = false;
        return false;
    }

    static FeedStatus setStatus(FeedManager2 mgr, FeedStatus fs) {
        mgr.status = fs;
        return fs;
    }

    /**
     * Runs on the refresh thread. With no listener set, the status is only stored.
     */
    static void notifyListener(FeedManager2 mgr) {
        Callback cb = mgr.listener;
        if (cb != null) {
            cb.onStatus(mgr.status);
        }
    }
}
