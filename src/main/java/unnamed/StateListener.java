package unnamed;

public interface StateListener {
	
	/**
	 * Receives a state code and an optional message. PlayerPanel shows the message for state 32.
	 */
	public void setState(int state, String msg);
}
