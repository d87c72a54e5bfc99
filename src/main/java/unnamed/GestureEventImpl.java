/*
 * Minimal GestureEvent carrying only an event type and a start point, built by GestureCanvas from
 * pointer presses and releases. Every drag, flick and pinch accessor returns 0, so handlers
 * reading those values from a synthetic event see no movement.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

final class GestureEventImpl implements GestureEvent {

    private int type;
    private int startX;
    private int startY;

    /**
     * Values are fixed at construction; the event has no setters.
     */
    GestureEventImpl(int type, int startX, int startY) {
        this.type = type;
        this.startX = startX;
        this.startY = startY;
    }

    public final int getDragDistanceX() {
        return 0;
    }

    public final int getDragDistanceY() {
        return 0;
    }

    public final float getFlickDirection() {
        return 0;
    }

    public final int getFlickSpeed() {
        return 0;
    }

    public final int getFlickSpeedX() {
        return 0;
    }

    public final int getFlickSpeedY() {
        return 0;
    }

    public final int getPinchCenterChangeX() {
        return 0;
    }

    public final int getPinchCenterChangeY() {
        return 0;
    }

    public final int getPinchCenterX() {
        return 0;
    }

    public final int getPinchCenterY() {
        return 0;
    }

    public final int getPinchDistanceChange() {
        return 0;
    }

    public final int getPinchDistanceCurrent() {
        return 0;
    }

    public final int getPinchDistanceStarting() {
        return 0;
    }

    /**
     * Start coordinates are canvas coordinates as passed to the pointer callbacks.
     */
    public final int getStartX() {
        return this.startX;
    }

    public final int getStartY() {
        return this.startY;
    }

    public final int getType() {
        return this.type;
    }
}
