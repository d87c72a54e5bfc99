/*
 * Shows a lazily created WidgetContainer as the whole screen of a Canvas, paints it, forwards keys
 * and gesture events to it, and turns pointer presses and releases into synthetic GestureEventImpl
 * events. Gesture zones registered with GestureRegistrationManager are mirrored as GestureHandle
 * entries in zoneRegistrations, which findZoneAt hit-tests for pointer input. After refresh marks
 * the canvas destroyed and tears down the root, repaints and pointer dispatch stop, and
 * registrations are released at once or later in hideNotify.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;
import com.nokia.mid.ui.gestures.GestureRegistrationManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GestureCanvas extends Canvas implements Refreshable, ViewListener, GestureListener {
    private WidgetContainer root;
    private boolean destroyed = false;
    /**
     * Handles for registered zones; nulled once registrations are released, which is why the
     * pointer handlers check destroyed before using it.
     */
    private Vector zoneRegistrations;
    private GestureInteractiveZone gestureZone;

    public GestureCanvas(boolean fullscreen) {
        setFullScreenMode(fullscreen);
        this.zoneRegistrations = new Vector();
    }

    /**
     * Built on first use with the canvas size at that moment and placed at 0,0, so canvas and root
     * coordinates coincide.
     */
    public final WidgetContainer getRoot() {
        if (this.root == null) {
            this.root = new WidgetContainer();
            this.root.setPosition(0, 0);
            this.root.setSize(getWidth(), getHeight());
            this.root.setVisible(true);
        }
        return this.root;
    }

    /**
     * destroyed is set before the root is torn down, so notifyChanged and the pointer handlers
     * stop first. Gesture registrations are released here when the canvas is already hidden, else
     * later, in hideNotify.
     */
    public synchronized void refresh() {
        this.destroyed = true;
        if (this.root != null) {
            this.root.refresh();
            this.root = null;
        }
        setCommandListener(null);
        if (!isShown()) {
            unregisterGestureZone();
            GestureRegistrationManager.unregisterAll(this);
            this.zoneRegistrations = null;
        }
    }

    /**
     * The root is painted only if its bounds overlap the clip on both axes, e.g. a root spanning x
     * 0 to 240 is skipped for a clip starting at x 250; the graphics is then moved to the root's
     * origin and clipped to its size.
     */
    protected void paint(Graphics g) {
        WidgetContainer widgetContainer = this.root;
        if (widgetContainer != null && widgetContainer.visible) {
            int x = widgetContainer.bounds.x;
            int width = widgetContainer.bounds.width;
            int clipX = g.getClipX();
            if (x < clipX + g.getClipWidth() && clipX < x + width) {
                int y = widgetContainer.bounds.y;
                int height = widgetContainer.bounds.height;
                int clipY = g.getClipY();
                if (y < clipY + g.getClipHeight() && clipY < y + height) {
                    g.translate(x - g.getTranslateX(), y - g.getTranslateY());
                    g.setClip(0, 0, width, height);
                    this.root.paint(g);
                }
            }
        }
    }

    public final void notifyChanged() {
        if (!this.destroyed) {
            repaint();
        }
    }

    public final synchronized void enableGestures() {
        this.registerGestureZone(49215);
    }

    /**
     * Any previous zone is unregistered first, then a new full-screen zone is registered and
     * recorded as a GestureHandle for pointer hit-testing.
     */
    private synchronized void registerGestureZone(int mask) {
        if (this.gestureZone != null) {
            unregisterGestureZone();
        }
        this.gestureZone = UiUtils.createFullScreenZone(this, 63);
        GestureRegistrationManager.register(this, this.gestureZone);
        GestureRegistrationManager.setListener(this, this);
        this.zoneRegistrations.addElement(new GestureHandle(this, this.gestureZone));
    }

    private synchronized void unregisterGestureZone() {
        if (this.gestureZone != null) {
            GestureInteractiveZone zone = this.gestureZone;
            Vector vector = this.zoneRegistrations;
            if (vector != null) {
                // Only the first handle whose zone is the current one, compared by identity, is
                // removed.
                for (int j = 0; j < this.zoneRegistrations.size(); j++) {
                    GestureHandle gestureListenerRegistration = (GestureHandle) this.zoneRegistrations.elementAt(j);
                    if (gestureListenerRegistration.zone == zone) {
                        this.zoneRegistrations.removeElementAt(j);
                        break;
                    }
                }
            }
            GestureRegistrationManager.unregister(this, this.gestureZone);
            GestureRegistrationManager.setListener(this, null);
            this.gestureZone = null;
        }
    }

    /**
     * Start coordinates go to the root unchanged because the root sits at the canvas origin.
     */
    public void gestureAction(Object container, GestureInteractiveZone gestureZone, GestureEvent event) {
        if (this.root != null) {
            int x = event.getStartX();
            int y = event.getStartY();
            this.root.handleGesture(x, y, event);
        }
    }

    public final void onEvent(Animation evt) {
    }

    /**
     * Presses become type 16384 events and releases type 32768, which
     * WidgetContainer.handleGesture pairs so the child that handled the press also gets the
     * release.
     */
    protected synchronized void pointerPressed(int x, int y) {
        if (!this.destroyed) {
            GestureHandle registration;
            if ((registration = this.findZoneAt(x, y)) != null) {
                registration.listener.gestureAction(this, null, new GestureEventImpl(16384, x, y));
            }
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        if (!this.destroyed) {
            GestureHandle registration;
            if ((registration = this.findZoneAt(x, y)) != null) {
                registration.listener.gestureAction(this, null, new GestureEventImpl(32768, x, y));
            }
        }
    }

    private GestureHandle findZoneAt(int x, int y) {
        GestureHandle registration;
        for (int i = 0; i < this.zoneRegistrations.size(); i++) {
            Vector vector = this.zoneRegistrations;
            synchronized (vector) {
                // The vector can shrink between the unlocked loop test and taking its lock, so the
                // index is checked again inside it.
                if (i >= this.zoneRegistrations.size()) {
                    return null;
                }
                registration = (GestureHandle) this.zoneRegistrations.elementAt(i);
                if (registration.hitTest(x, y)) {
                    return registration;
                }
            }
        }

        return null;
    }

    /**
     * Finishes the release refresh deferred because the canvas was still shown.
     */
    protected synchronized void hideNotify() {
        super.hideNotify();
        if (this.destroyed) {
            unregisterGestureZone();
            GestureRegistrationManager.unregisterAll(this);
            this.zoneRegistrations = null;
        }
    }

    protected void keyPressed(int keyCode) {
        dispatchKey(keyCode, 1);
    }

    protected void keyRepeated(int keyCode) {
        dispatchKey(keyCode, 2);
    }

    protected void keyReleased(int keyCode) {
        dispatchKey(keyCode, 3);
    }

    /**
     * The key callbacks pass 1, 2 or 3 for press, repeat and release.
     */
    private void dispatchKey(int keyCode, int type) {
        try {
            // Integer.MIN_VALUE stands for no game action when getGameAction rejects the key code
            // with IllegalArgumentException.
            int gameAction = Integer.MIN_VALUE;
            try {
                gameAction = getGameAction(keyCode);
            } catch (IllegalArgumentException iae) {
                // key has no game action
            }
            // Any Exception from key handling is swallowed here, including one from a root already
            // cleared by refresh.
            this.root.handleKey(keyCode, gameAction, type);
        } catch (Exception e) {

        }
    }
}
