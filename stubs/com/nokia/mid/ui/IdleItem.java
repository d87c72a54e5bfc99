// Stand-in for the phone's platform API (Nokia home-screen items).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The emulator has no home screen: the item and listeners are kept, but no event is ever fired
 * and nothing is painted.
 */
public abstract class IdleItem {
    private static IdleEventListener eventListener;
    private static IdleItem current;
    private IdleItemCommandListener commandListener;

    public static void setIdleItemEventListener(IdleEventListener listener) {
        eventListener = listener;
    }

    public static boolean setCurrentIdleItem(IdleItem item) {
        current = item;
        return true;
    }

    public final void setIdleItemCommandListener(IdleItemCommandListener listener) {
        this.commandListener = listener;
    }

    protected abstract void paint(Graphics g, int width, int height);

    protected final void repaint() {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    protected void sizeChanged(int width, int height) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }
}
