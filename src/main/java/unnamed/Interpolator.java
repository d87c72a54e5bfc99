package unnamed;

/**
 * An Interpolator provides a smooth acceleration and deceleration.
 *
 * This interface can be implemented to provide different types of interpolation.
 */
public interface Interpolator {

	/**
	 * Get the value for the interpolation at the time t.
	 */
	public float interpolate(float t);

}

// End of Interpolator.java file
