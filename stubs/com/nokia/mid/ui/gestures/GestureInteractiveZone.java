// Stand-in for the phone's platform API (Nokia gestures): a rectangle and the gesture types it wants.
package com.nokia.mid.ui.gestures;

public class GestureInteractiveZone {
    /**
     * Only the tap type is named here; the real class also defines drag, drop, flick and others.
     */
    public static final int GESTURE_TAP = 1;

    final int gestures;
    private int x;
    private int y;
    private int width;
    private int height;

    public GestureInteractiveZone(int gestures) {
        this.gestures = gestures;
    }

    public void setRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    boolean accepts(int px, int py, int type) {
        return (this.gestures & type) != 0 && px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height;
    }
}
