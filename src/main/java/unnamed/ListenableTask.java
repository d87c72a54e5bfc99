/*
 * Base for queued work: a subclass implements run, TaskQueue orders tasks by priority (2 unless
 * changed), and it tells each added listener when run returns.
 */
package unnamed;

import java.util.Vector;

public abstract class ListenableTask {
    public Vector listeners;
    int priority;

    public ListenableTask() {
        priority = 2;
        listeners = null;
    }

    public abstract void run();

    public final void addListener(TaskListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }
}
