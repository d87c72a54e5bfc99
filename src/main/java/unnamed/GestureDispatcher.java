/*
 * Callback taking click count, component, coordinates and gesture event; returns boolean.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

public interface GestureDispatcher {
	boolean dispatch(
			int clickCount, 
			Component component, 
			int x, 
			int y, 
			GestureEvent event);
}
