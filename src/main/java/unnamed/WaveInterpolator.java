package unnamed;

/**
 * A class implements a wave interpolator.
 *
 */
public final class WaveInterpolator implements Interpolator {
	private float speed = 2.0f;
	private float amplitude = 1.1f;

	// --- Constructor
	private WaveInterpolator(float s, float a) {
		speed = s;
		amplitude = a;
	}

	/**
	 * Constructor calculating a wave decay starting at a general position and
	 * decaying no more than a certain amount.
	 */
	public WaveInterpolator(int pos, int max) {
		// Starts from the defaults, speed 2.0 and amplitude 1.1, which the scaling below may
		// replace.
		this();

		// --- We need to scale the amplitude now.
		float min = pos + max;
		float minBounce = amplitude * pos;

		if (minBounce > min) {
			// Example: pos 100, max 5 gives amplitude 1.05. This branch runs only when 0.1 * pos >
			// max, which also keeps amplitude below 1.1.
			amplitude = 1 + ((float) max / pos);
			double sample = Math.sin(1 * speed);
			double scaledBack = sample * amplitude;

			// Lowers speed in 0.01 steps until sin(speed) * amplitude reaches about 1, so
			// interpolate(1) lands near 1.
			while (scaledBack < 0.999999f) {
				speed -= 0.01f;
				sample = Math.sin(1 * speed);
				scaledBack = sample * amplitude;
			}
		}
	}

	/**
	 * Constructor.
	 */
	public WaveInterpolator() {
		this(2.0f, 1.1f);
	}

	/**
	 * Use a sine function as an interpolation.
	 */
	public final float interpolate(float t) {
		float result = 0.0f;

		// --- Work out the function of the sine.
		float sample = (float) Math.sin(t * speed);
		// Output may pass 1. With the defaults, interpolate(1) is sin(2) * 1.1, about 1.0002.
		float scaled = sample * amplitude;

		result = scaled;

		return result;

	}
}
