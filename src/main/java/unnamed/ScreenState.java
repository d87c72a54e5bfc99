/*
 * Runs a stack of screens, each linked through next to the screen beneath it, and moves them
 * through new, active, paused and destroyed while calling the matching hooks. setCurrent and
 * clearCurrent replace the whole stack under a static lock, while push and pop add or remove the
 * top screen. A screen enters only from new, and checkState throws IllegalStateException for any
 * other order.
 */
package unnamed;

public abstract class ScreenState {

    private static Object lock = new Object();
    private static int STATE_NEW = 0;
    private static int STATE_ACTIVE = 1;
    private static int STATE_PAUSED = 2;
    private static int STATE_DESTROYED = 3;
    public static ScreenState current;
    private int state = STATE_NEW;
    private ScreenState next = null;

    /**
     * deactivate(true) tears down the whole chain below current, deepest screen first, and leaves
     * current null before s enters; s must be new.
     */
    public static void setCurrent(ScreenState s) {
        synchronized (lock) {
            if (current != null) {
                current.deactivate(true);
                if (current != null) {
                    current.pause();
                    s.next = current;
                }
            }
            current = s;
            if (s != null) {
                current.enter();
            }
        }
    }

    public static void clearCurrent() {
        synchronized (lock) {
            if (current != null) {
                current.deactivate(true);
            }
            current = null;
        }
    }

    public static ScreenState getCurrent() {
        return current;
    }

    private void enter() {
        checkState(STATE_NEW);
        state = STATE_ACTIVE;
        onEnter();
    }

    private void pause() {
        checkState(STATE_ACTIVE);
        state = STATE_PAUSED;
        onPause();
    }

    private void deactivate(boolean closing) {
        // When closing, the screens beneath are destroyed first, so none of them is resumed.
        if ((closing) && (next != null)) {
            next.deactivate(true);
            next = null;
        }

        state = STATE_DESTROYED;
        onLeave();

        if (next != null) {
            ScreenState parent = next;

            parent.checkState(STATE_PAUSED);
            parent.state = STATE_ACTIVE;
            parent.onResume();
        }

        ScreenState.current = next;
        next = null;
    }

    protected abstract void onEnter();

    protected abstract void onPause();

    protected abstract void onResume();

    protected abstract void onLeave();

    /**
     * Pauses this screen, which must be active, then enters s on top of it.
     */
    public final synchronized void push(ScreenState s) {
        if ((s == null) || (s == this)) {
            throw new IllegalArgumentException();
        }
        try {
            pause();
            ScreenState.current = s;
            s.next = this;
            s.enter();
        } catch (Exception e) {
        }
    }

    /**
     * Destroys this screen and resumes the one beneath it, which must be paused.
     */
    public final synchronized void pop() {
        deactivate(false);
    }

    private void checkState(int state) {
        if (this.state != state) {
            throw new IllegalStateException("");
        }
    }
}
