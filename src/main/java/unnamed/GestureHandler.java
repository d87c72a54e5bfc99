/*
 * Components taking gestures, with a bit mask of accepted event types.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

public interface GestureHandler {

    boolean handleGesture(int x, int y, GestureEvent event);

    int getGestureMask();
}
