/*
 * Base for time-driven animations: start records the wall-clock start and sets started, subclasses
 * implement advance on top of isWithinDuration and getProgress, and stopAnimation clears started
 * so a frame loop can drop the animation.
 */
package unnamed;

public abstract class Animation {

    public Object tag;
    private final Component target;
    long duration;
    private long startTime;
    boolean started;
    public ViewListener listener;
    private boolean finished = false;
    private Interpolator easing;

    protected Animation(Object tag, long duration, Interpolator easing) {
        this.tag = tag;
        this.duration = duration;
        this.easing = easing;
        this.target=null;
    }

    protected final boolean isWithinDuration() {
        // A duration of -1 never expires, so the animation runs until it is stopped.
        return this.started && ((this.duration == -1L) || getElapsedTime() < this.duration);
    }

    protected final float getProgress(boolean isInterpolated) {
        long elapsed = getElapsedTime();

        // Duration 400 with 100 ms elapsed gives 0.25, and 500 ms clamps to 1; a negative duration
        // has its sign undone below.
        float progress = (float) elapsed / (float) this.duration;

        if (this.duration < 0) {
            progress = -progress;
        }

        if (progress > 1.0f) {
            progress = 1.0f;
        }

        if (this.easing == null || !isInterpolated) {
            return progress;
        } else {
            return this.easing.interpolate(progress);
        }
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.started = true;
    }

    public void stopAnimation() {
        this.started = false;
    }

    public abstract boolean advance();

    protected final long getElapsedTime() {
        return System.currentTimeMillis() - this.startTime;
    }

}
