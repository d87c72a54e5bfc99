package unnamed;

import java.util.Hashtable;

/**
 * An interpolator that looks up precomputed samples of standard curves.
 */
public final class LookupCurve implements Interpolator {

	// --- Standard curves for the interpolation.
    private static final float easeOutCurve [] = { 0.0f, 0.0f, 0.333333f, 0.0f, 0.66667f, 1.0f, 1.0f, 1.0f};
    /**
     * Each curve array is passed whole to CachedImage.sampleCubicBezier, which receives it with a
     * sample count.
     */
    private static final float easeInCurve [] = { 0.0f, 0.0f, 0.166667f, 0.0f, 0.1f, 1.0f, 1.0f, 1.0f};
    private static final float bounceCurve [] = { 0.0f, 0.0f, 0.582353f, 0.0f, 0.43137255f, 1.1f, 0.64705884f, 1.1f};
    private static final float overshootCurve [] = { 0.0f, 1.1f, 0.24705882f, 1.1f , 0.9411765f, 1.0f, 1.0f, 1.0f};
    private static final float fastCurve [] = {0.0f, 0.0f, 0.0f, 0.15f, 0.5f, 1.0f, 1.0f, 1.0f};

    static {
        new Integer(1);
    }

    // --- Various types of interpolators within this implementation.

    private final static Integer EASEIN = new Integer(2);

    // --- Bouncing behaviour
    private final static Integer BOUNCE = new Integer(3);

    // --- A fast interpolator
    private final static Integer FAST_INTERPOLATOR = new Integer(4);

    // --- Global cache for samples.
	private static final Hashtable cache = new Hashtable();

    // --- Cached curve values.
    private final float values[];

    // --- Constructors.
	private LookupCurve(final float vals[]) {
		values = vals;
	}


	/**
	 * Get the value for the interpolation at t.
	 */
	public final float interpolate(final float t) {
		// With 500 samples, t = 0.5 gives index 250 and t = 1.0 gives 500, which is clamped to
		// 499. The cast truncates toward zero.
		int index = (int) (values.length * t);

		// --- Bound the interpolation to avoid exceptions.
		if (index < 0) {
			index = 0;
		} else if (index >= values.length) {
			index = values.length -1;
		}

		// Returns the nearest lower sample with no blending, so output moves in sample-sized
		// steps.
		return values[index];
	}

	// --- Convenience Factory Implementations.
	public static LookupCurve createDefault() {
		return forType(EASEIN);
	}

	public static LookupCurve createFast() {
		return forType(FAST_INTERPOLATOR);
	}

	/**
	 * Get the cached curve for a standard interpolator type, sampling it on
	 * first use.
	 *
	 * @param type
	 */
	private static LookupCurve forType(Integer type) {
		// Each type is sampled once and kept for the life of the class; nothing here removes
		// entries.
		LookupCurve result = (LookupCurve) cache.get(type);

		if (result == null) {
			System.currentTimeMillis();
			int i = type.intValue();

			if (i == EASEIN.intValue()) {
				result = new LookupCurve(CachedImage.sampleCubicBezier(easeInCurve, 500));
			} else if (i == BOUNCE.intValue()) {
				// The two parts total 499 samples, so t below about 0.647 (323 / 499) reads the
				// first curve and the rest reads the second.
				float[] first = CachedImage.sampleCubicBezier(bounceCurve, 323);
				float[] second = CachedImage.sampleCubicBezier(overshootCurve, 176);
				float[] combined = new float[first.length + second.length];

				System.arraycopy(first, 0, combined, 0, first.length);
				System.arraycopy(second, 0, combined, first.length, second.length);
				result = new LookupCurve(combined);

			} else if (i == FAST_INTERPOLATOR.intValue()) {
				result = new LookupCurve(CachedImage.sampleCubicBezier(fastCurve, 500));
			} else {
				// Any type not matched above falls back to the ease-out curve.
				result = new LookupCurve(CachedImage.sampleCubicBezier(easeOutCurve, 500));
			}

			System.currentTimeMillis();
			cache.put(type, result);
		}

		return result;
	}
}

// End of LookupCurve.java file
