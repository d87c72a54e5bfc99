// Stand-in for the phone's platform API (Nokia gestures and TextEditor), emulator side.
package com.nokia.mid.ui.gestures;

import com.nokia.mid.ui.TextEditor;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.DisplayableUI;

/**
 * Wraps MicroEmulator's DisplayAccess to turn pointer input into gestures and to draw
 * TextEditors.
 *
 * A press and release without moving more than DRAG_SLOP is a tap at the press point. Past that,
 * each move is a drag from the previous point, and the release ends it with a flick when the last
 * move was fast and recent, else with a drop. Gestures are queued on the event thread before the
 * pointer call, so a canvas sees press, drags, tap/drop/flick, release in that order.
 *
 * The window hands soft-key commands over on its own thread; they run in order on a thread of
 * their own, so that while the app waits inside one (for a note, say) the window still paints.
 */
public final class DisplayHook implements DisplayAccess {
    private static final int DRAG = 4;
    private static final int DROP = 8;
    private static final int FLICK = 16;
    private static final int DRAG_SLOP = 8;
    private static final int FLICK_MIN_SPEED = 300;
    private static final long FLICK_MAX_PAUSE = 100;

    private final DisplayAccess display;
    private final Timer commands = new Timer(true);
    private int pressX;
    private int pressY;
    private int lastX;
    private int lastY;
    private long lastTime;
    private int speedX;
    private int speedY;
    private boolean dragging;

    private DisplayHook(DisplayAccess display) {
        this.display = display;
    }

    /** Wraps the current MIDlet's display once. */
    public static synchronized void install() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null) {
            return;
        }
        Display.getDisplay(midlet);
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        if (access != null && access.getDisplayAccess() != null && !(access.getDisplayAccess() instanceof DisplayHook)) {
            access.setDisplayAccess(new DisplayHook(access.getDisplayAccess()));
        }
    }

    public void pointerPressed(int x, int y) {
        pressX = lastX = x;
        pressY = lastY = y;
        lastTime = System.currentTimeMillis();
        speedX = speedY = 0;
        dragging = false;
        display.pointerPressed(x, y);
    }

    public void pointerDragged(int x, int y) {
        if (!dragging && (Math.abs(x - pressX) > DRAG_SLOP || Math.abs(y - pressY) > DRAG_SLOP)) {
            dragging = true;
        }
        if (dragging) {
            drag(x, y);
        }
        display.pointerDragged(x, y);
    }

    public void pointerReleased(int x, int y) {
        if (!dragging) {
            queue(new Gesture(GestureInteractiveZone.GESTURE_TAP, pressX, pressY, 0, 0, 0, 0));
        } else {
            drag(x, y);
            boolean recent = System.currentTimeMillis() - lastTime <= FLICK_MAX_PAUSE;
            if (recent && speedX * speedX + speedY * speedY >= FLICK_MIN_SPEED * FLICK_MIN_SPEED) {
                queue(new Gesture(FLICK, x, y, 0, 0, speedX, speedY));
            } else {
                queue(new Gesture(DROP, x, y, 0, 0, 0, 0));
            }
            dragging = false;
        }
        display.pointerReleased(x, y);
    }

    private void drag(int x, int y) {
        if (x == lastX && y == lastY) {
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = Math.max(1, now - lastTime);
        speedX = (int) ((x - lastX) * 1000L / elapsed);
        speedY = (int) ((y - lastY) * 1000L / elapsed);
        queue(new Gesture(DRAG, lastX, lastY, x - lastX, y - lastY, 0, 0));
        lastX = x;
        lastY = y;
        lastTime = now;
    }

    private void queue(final Gesture gesture) {
        final Displayable current = display.getCurrent();
        if (current != null) {
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    GestureRegistrationManager.deliver(current, gesture);
                }
            });
        }
    }

    /** The displayable paints first, then the TextEditors that sit on it. */
    public void paint(Graphics g) {
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        display.paint(g);
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        g.setClip(cx, cy, cw, ch);
        TextEditor.paintEditors(g, display.getCurrent());
    }

    public void commandAction(final Command c, final Displayable d) {
        commands.schedule(new TimerTask() {
            public void run() {
                try {
                    display.commandAction(c, d);
                } catch (RuntimeException e) {
                    // as on the window's thread, the next command still runs
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    public Display getDisplay() {
        return display.getDisplay();
    }

    public void keyPressed(int keyCode) {
        display.keyPressed(keyCode);
    }

    public void keyRepeated(int keyCode) {
        display.keyRepeated(keyCode);
    }

    public void keyReleased(int keyCode) {
        display.keyReleased(keyCode);
    }

    public boolean isFullScreenMode() {
        return display.isFullScreenMode();
    }

    public void serviceRepaints() {
        display.serviceRepaints();
    }

    public Displayable getCurrent() {
        return display.getCurrent();
    }

    public DisplayableUI getCurrentUI() {
        return display.getCurrentUI();
    }

    public void setCurrent(Displayable d) {
        display.setCurrent(d);
    }

    public void sizeChanged() {
        display.sizeChanged();
    }

    public void repaint() {
        display.repaint();
    }

    public void clean() {
        display.clean();
    }

    private static final class Gesture implements GestureEvent {
        private final int type;
        private final int startX;
        private final int startY;
        private final int dragX;
        private final int dragY;
        private final int flickX;
        private final int flickY;

        Gesture(int type, int startX, int startY, int dragX, int dragY, int flickX, int flickY) {
            this.type = type;
            this.startX = startX;
            this.startY = startY;
            this.dragX = dragX;
            this.dragY = dragY;
            this.flickX = flickX;
            this.flickY = flickY;
        }

        public int getType() {
            return type;
        }

        public int getStartX() {
            return startX;
        }

        public int getStartY() {
            return startY;
        }

        public int getDragDistanceX() {
            return dragX;
        }

        public int getDragDistanceY() {
            return dragY;
        }

        public int getFlickSpeedX() {
            return flickX;
        }

        public int getFlickSpeedY() {
            return flickY;
        }
    }
}
