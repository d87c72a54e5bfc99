/*
 * Runs tasks one at a time on a single worker thread that the constructor starts, and getInstance
 * shares one queue. addTask appends under the pending vector's lock and wakes the worker. run
 * takes the head task, sorting the queue by priority first unless the head has priority 1, runs
 * it, and then notifies the task's listeners and the queue-wide ones. stop sets the flag under the
 * same lock; the worker then clears the queue and drops the shared instance, so a later
 * getInstance builds a new queue.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue
        implements Runnable {

    final public boolean enqueue(ListenableTask task, boolean async) {
        return addTask(task);
    }

    final public void run() {
        // Each pass takes at most one task under the lock and runs it after releasing the lock, so
        // addTask is not blocked while a task runs.
        while (!stopped) {
            ListenableTask task = null;
            synchronized (pending) {
                if (pending.size() > 0) {
                    task = (ListenableTask) pending.elementAt(0);
                    // A priority-1 head is taken as it is; otherwise the whole queue is sorted,
                    // lowest value first and in arrival order among equal values. For example,
                    // priorities 2, 3, 0 become 0, 2, 3, and the 0 task runs next.
                    if (task.priority != 1) {
                        // insertion sort of the pending tasks by priority
                        Vector v = pending;
                        Comparator c = comparator;
                        int last = v.size() - 1;
                        
                        for (int i = 1; i <= last; i++) {
                            Object temp = v.elementAt(i);
                            int j;
                            for (j = i - 1; (j >= 0); j--) {
                                if (c.compare(temp, v.elementAt(j)) < 0) {
                                    v.setElementAt(v.elementAt(j), j + 1);
                                } else {
                                    break;
                                }
                            }
                            v.setElementAt(temp, j + 1);
                        }
                        task = (ListenableTask) pending.elementAt(0);
                        pending.removeElementAt(0);
                    } else {
                        pending.removeElementAt(0);
                    }
                } else {
                    try {
                        // An empty queue blocks here until addTask or stop calls notify.
                        pending.wait();
                        
                    } catch (InterruptedException ie) {
                    }
                }
            }
            if (task != null) {
                runTask(task);
            }
        }

        for (int i = 0, n = pending.size(); i < n; i++) {
            ListenableTask prev = (ListenableTask) pending.elementAt(0);
            if (prev.listeners != null) {
                synchronized (prev.listeners) {
                    for (int j = 0; j < prev.listeners.size(); j++) {
                        prev.listeners.elementAt(j);
                    }
                }
            }
            synchronized (listeners) {
                for (int j = 0; j < listeners.size(); j++) {
                    listeners.elementAt(j);
                }
            }
        }

        pending.removeAllElements();
        pending = null;
        listeners = null;
        instance = null;
    }

    /**
     * The task's own listeners are told first, then the queue-wide ones, each under its vector's
     * lock; an exception from run or from a listener ends the worker thread.
     */
    private void runTask(ListenableTask t) {
        t.run();
        if (t.listeners != null) {
            synchronized (t.listeners) {
                for (int i = 0; i < t.listeners.size(); i++) {
                    TaskListener l = (TaskListener) t.listeners.elementAt(i);
                    l.onComplete();
                }
            }
        }
        if (listeners != null) {
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    TaskListener l = (TaskListener) listeners.elementAt(i);
                    l.onComplete();
                }
            }
        }
    }

    private boolean addTask(ListenableTask task) {
        // The check and the add share the lock with stop, so nothing is queued after stop returns.
        // Once the worker has finished, pending is null.
        Vector queue = pending;
        if (queue == null) {
            return false;
        }
        synchronized (queue) {
            if (stopped) {
                return false;
            }
            queue.addElement(task);
            queue.notify();
        }
        return true;
    }

    public TaskQueue() {
        this.pending = null;
        this.listeners = null;
        this.stopped = false;
        pending = new Vector();
        listeners = new Vector();
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one queue and one worker.
     */
    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    public final void stop() {
        Vector queue = pending;
        if (queue == null) {
            return;
        }
        synchronized (queue) {
            stopped = true;
            queue.notify();
        }
    }

    private static TaskQueue instance = null;
    private Vector pending;
    private Vector listeners;
    private boolean stopped;
    private static final Comparator comparator = new TaskComparator();
}
