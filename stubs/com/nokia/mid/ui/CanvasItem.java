// Stand-in for the phone's platform API (Nokia UI CanvasItem): an item drawn over a Canvas.
package com.nokia.mid.ui;

public abstract class CanvasItem {
    Object parent;
    boolean visible;
    int x;
    int y;
    int width;
    int height;

    /**
     * Takes any object, whereas the Nokia UI API rejects anything but a Canvas or CustomItem.
     */
    public void setParent(Object parent) {
        this.parent = parent;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPositionX() {
        return this.x;
    }

    public int getPositionY() {
        return this.y;
    }
}
