package unnamed;

/**
 * A view transition, which can be used to move the display of a widget from a
 * start to end position, either instantly or over a period of time, with an
 * {@link Animation}.
 */
public final class Transition extends Animation {
    /**
     * Whether this is an instant transition.
     */
    private final boolean instant;

    /**
     * The start position.
     */
    private int startX =  Integer.MIN_VALUE;
    private int startY =  Integer.MIN_VALUE;

    /**
     * The current position.
     */
    private int currentX;
    private int currentY;

    /**
     * The end position.
     */
    private final int endX;
    private final int endY;

    /**
     * The display metrics used to help compute the speed of the transition.
     */
    private final FrameAnimator metrics;

    /**
     * For instant transitions, this value represents the offset multiplication.
     */
    private int speedValue;

    /**
     * For instant transitions, the pixels moved per millisecond.
     */
    private float pixelsPerMilli;

    /**
     * Constructor to construct an instant-jump transition.
     *
     * @param value
     *            the offset
     * @param pixelsPerSecond
     *            the speed in pixels per second of the transition
     */
    public Transition(int value, int pixelsPerSecond, int speed) {
        super(null, -1, null);
        instant = true;
        endX = 0;
        endY = 0;
        metrics = null;
        speedValue = speed;
        startX = value;
        startY = value;
        // Per second becomes per millisecond, for example 1500 becomes 1.5.
        pixelsPerMilli = (float) pixelsPerSecond / 1000.0f;
    }

    /**
     * Constructor takes a duration, an interpolator and an explicit end
     * position, which can be used to resolve the transition speed.
     */
    public Transition(int sx, int sy, long duration, int ex, int ey,
            Interpolator interp, FrameAnimator fm) {
        super(null, duration, interp);
        instant = false;
        startX = sx;
        startY = sy;
        currentX = sx;
        currentY = sy;
        endX = ex;
        endY = ey;
        metrics = fm;

        // --- Base the duration on the display metrics.
        computeDuration(fm);
    }

    /**
     * Current raw X position within the transition.
     */
    public final int getCurrentX() {
        return currentX;
    }

    /**
     * Current raw Y position within the transition.
     */
    public final int getCurrentY() {
        return currentY;
    }

    /**
     * Start the transition, which may be instant or takes on with an animation.
     */
    public final void start() {
        super.start();

        if (!instant) {
            // --- In case the Metrics have changed since the transition was
            // --- configured.
            computeDuration(metrics);
        }
    }

    /**
     * Stop this current transition so that it cannot advance any further.
     */
    public final void stopAnimation() {
        if (!instant) {
            // --- Complete the transition to its correct end value.
            currentX = endX;
            currentY = endY;
        }

        super.stopAnimation();
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Animation#advance()
     */
    public final boolean advance() {
        boolean results = false;

        if (instant) {
            // The time product is truncated before multiplying by speedValue, so the position
            // moves in whole steps of speedValue. Both axes get the same value.
            currentY = currentX = startX + (int)(getElapsedTime() * pixelsPerMilli) * speedValue;
            results = started;
        } else {
            results = true;
            float progress = getProgress(results);
            // The cast truncates toward zero, so each axis lags the exact value by less than one
            // pixel.
            currentX = startX + (int) ((endX - startX) * progress);
            currentY = startY + (int) ((endY - startY) * progress);
            results = isWithinDuration();
        }

        return results;
    }

    /**
     * Compute the best duration for a transition based on the metrics, so that
     * the speed of the transition remains fairly constant.
     *
     * @param fm
     */
    private final void computeDuration(FrameAnimator fm) {
        // Reads the field rather than a fixed base, so repeated calls compound.
        long d = duration;
        int pixPerScreen = FrameAnimator.defaultPps;

        if (fm != null) {
            pixPerScreen = fm.getPixelsPerSecond();
        }

        // --- Only do this if the FrameMetrics is enabled.
        if (pixPerScreen != -1) {
            int a = endY - startY;
            int b = endX - startX;

            double dist = Math.sqrt(a*a + b*b);

            // Example: dx 300 and dy 400 give a distance of 500. Over d = 250 this is 2000 pixels
            // per second when d is in milliseconds.
            int pixOnThisScreen = (int) ((dist / d) * 1000);

            // --- Should the movement be faster on this screen. Otherwise, the
            // --- default duration is kept.
            if (pixOnThisScreen > pixPerScreen) {
                // --- The new duration.
                float durationAdjust = (float) Math.abs(pixOnThisScreen) / FrameAnimator.defaultPps;

                // --- Only adjust it if we have to.
                if (pixPerScreen != -1) {
                    // Example: at 2000 against a defaultPps of 1000, the duration doubles.
                    duration = (long) (d * durationAdjust);
                }
            }
        }
    }
}
