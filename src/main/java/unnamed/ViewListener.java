package unnamed;

/**
 * A handler for changes in a view or animation.
 */
public interface ViewListener {
	/**
	 * GestureView calls this after every state change so the view can repaint.
	 */
	void notifyChanged();

	void onEvent(Animation source);
}
