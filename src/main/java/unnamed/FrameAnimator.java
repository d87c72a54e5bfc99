/*
 * Drives animations on its own thread, which the constructor starts. addAnimation starts an
 * animation and appends it under the lock, waking the thread. Each frame, run advances every
 * listed animation, drops those that finish or were stopped while notifying their listeners,
 * notifies the animator's listener, then sleeps for the frame delay. With nothing listed, the
 * thread waits on the lock. stop marks all animations stopped and ends the loop, after which the
 * list is emptied.
 */
package unnamed;

import java.util.Vector;

public final class FrameAnimator implements Runnable {

    /**
     * Number of frames per seconds for the animation rendering.
     */
    private static int defaultFps = WeakImage.parseIntOrDefault(System.getProperty("com.nokia.mid.ui.frameanimator.fps"), 30);
    /**
     * Number of pixels per seconds for animations.
     */
    public static final int defaultPps = WeakImage.parseIntOrDefault(System.getProperty("com.nokia.mid.ui.frameanimator.pps"), 1200);

    /**
     * Shared between callers and the worker: adds happen under the lock, while run reads and
     * removes without it.
     */
    private Vector animations;
    private final Object lock = new Object();
    private boolean running;
    private final long frameDelayMillis;
    private ViewListener listener;

    private int pixelsPerSecond;

    public FrameAnimator(ViewListener listener) {
        this(listener, defaultFps, defaultPps);
    }

    private FrameAnimator(ViewListener listener, int fps, int pps) {
        this.frameDelayMillis = 1000 / fps;

        this.animations = new Vector();
        this.running = true;
        this.pixelsPerSecond = pps;
        this.listener = listener;

        // Started after every field is set, so run sees them initialised.
        Thread  t = new Thread(this, "Animater." + System.currentTimeMillis());
        t.start();
    }

    public final int getPixelsPerSecond() {
        return this.pixelsPerSecond;
    }

    /**
     * start() runs before the animation joins the list, because run(), which walks the list without
     * the lock, removes any animation whose started flag is false.
     */
    public final void addAnimation(Animation a) {
        synchronized (this.lock) {
            a.start();
            this.animations.addElement(a);
            this.lock.notifyAll();
        }
    }

    public final void stop() {
        synchronized (this.lock) {
            for (int i = 0; i < animations.size(); i++) {
                ((Animation) animations.elementAt(i)).stopAnimation();
            }

            this.running = false;

            // Wakes a worker waiting on an empty list so it sees running false and exits.
            this.lock.notifyAll();
        }
    }

    public final void run() {
        Animation a = null;
        ViewListener l = null;
        int size = 0;

        boolean sleep = this.frameDelayMillis > 0L;

        while (this.running) {
            if (this.animations.size() == 0) {
                synchronized (this.lock) {

                    try {
                        // Checked again under the lock, so an add or stop in between is not missed.
                        if (this.running && this.animations.size() == 0) {
                            this.lock.wait();
                        }
                    } catch (InterruptedException ie) {//Ignored
                    }
					continue;
                }
            } else {
                size = animations.size();
                a = null;
                l = null;
                boolean remove = false;

                for (int i = 0; i < size; i++) {
                    a = (Animation) this.animations.elementAt(i);
                    remove = false;

                    // An animation is dropped when advance returns false or when it is no longer
                    // started.
                    if (a.started) {
                        if (!a.advance()) {
                            remove = true;
                        }
                    } else {
                        remove = true;
                    }

                    if (remove) {
                        a.stopAnimation();

                        l = a.listener;
                        if (l != null) {
                            l.notifyChanged();
                            l.onEvent(a);
                        }

                        // The animator's listener also gets onEvent, but not twice when it is the
                        // animation's own listener.
                        if ((this.listener != null) && (this.listener != l)) {
                            this.listener.onEvent(a);
                        }

                        this.animations.removeElementAt(i);
                        size = this.animations.size();
                        // Removal shifts later elements down, so i steps back: removing index 1 of
                        // 3 leaves size 2, and the next pass reads the old third element at index
                        // 1.
                        i--;
                    }

                    if (!remove) {
                        l = a.listener;
                        if (l != null) {
                            l.notifyChanged();
                        }
                    }

                    a = null;
                    l = null;
                }

                if (this.listener != null) {
                    this.listener.notifyChanged();
                }

                if (sleep) {
                    try {
                        Thread.sleep(this.frameDelayMillis);
                    } catch (InterruptedException ie) {
                    }
                } else {
                    Thread.yield();
                }
            }
        }


        // Animations still listed at stop are discarded here without onEvent calls.
        this.animations.removeAllElements();
    }
}
