/*
 * Holds the latest FeedStatus for one process-wide instance and owns the StatusRefreshThread that
 * builds it. The thread reads this object's fields through the static accessors, waits on lock
 * between passes, and exits once running is false. requestRefresh and destroy wake it early
 * through the same lock.
 */
package unnamed;

public final class FeedStatusManager {
    private static FeedStatusManager instance;
    private boolean refreshRequested = false;
    private FeedManager repository = null;
    private volatile FeedStatusListener listener;
    private boolean running;
    private Object lock = new Object();
    private volatile FeedStatus status = null;

    /**
     * Creates the one manager and its refresh thread; a later call (startApp runs again after
     * pauseApp) keeps it.
     */
    public static synchronized void create() {
        if (instance == null) {
            instance = new FeedStatusManager();
        }
    }

    public static synchronized FeedStatusManager getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            synchronized (instance.lock) {
                instance.running = false;
                // Notifying under the lock wakes the thread so it sees running is false without
                // finishing its 10 s wait.
                instance.lock.notifyAll();
            }
            instance = null;
        }
    }

    private FeedStatusManager() {
        this.running = true;
        repository = FeedManager.getInstance();
        new StatusRefreshThread(this).start();
    }

    public final FeedStatus getStatus() {
        return status;
    }

    public final void setListener(FeedStatusListener cb) {
        listener = cb;
    }

    public final void requestRefresh() {
        // The flag is set before the notify so the woken thread finds it and restarts its
        // rotation.
        refreshRequested = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    static Object getLock(FeedStatusManager mgr) {
        return mgr.lock;
    }

    static boolean isRunning(FeedStatusManager mgr) {
        return mgr.running;
    }

    static FeedManager getRepository(FeedStatusManager mgr) {
        return mgr.repository;
    }

    static boolean isRefreshRequested(FeedStatusManager mgr) {
        return mgr.refreshRequested;
    }

    static boolean clearRefreshRequest(FeedStatusManager mgr, boolean value) {
        mgr.refreshRequested = false;
        return false;
    }

    static FeedStatus setStatus(FeedStatusManager mgr, FeedStatus fs) {
        mgr.status = fs;
        return fs;
    }

    static void notifyListener(FeedStatusManager mgr) {
        // Reading the field once means a concurrent setListener(null) can't null it between the
        // check and the call.
        FeedStatusListener cb = mgr.listener;
        if (cb != null) {
            cb.onStatus(mgr.status);
        }
    }
}
