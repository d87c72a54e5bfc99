/*
 * Keeps an ordered list of child Components, paints them in list order with child-local
 * translation and clip, and routes gestures and keys to them. Gestures go to the last child under
 * the point whose mask accepts the event type, with pressedHandler and releasedHandler holding a
 * child across a sequence of events; keys go first to the child that last accepted one. Adding or
 * removing a child recomputes the gesture mask up through ancestor containers and the key-handler
 * flag. refresh refreshes children and leaves the container detached with an empty list.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WidgetContainer extends BaseElement implements GestureHandler, Focusable {

    Vector children = new Vector(2);
    /**
     * Cleared by refresh; while false, paintChildren neither saves nor restores graphics state nor
     * clips children against the incoming clip.
     */
    private boolean attached = true;
    /**
     * Scratch rectangles and state saver, allocated on the first attached paint and reused for
     * every child and every later paint.
     */
    private Rectangle intersection = null;
    private Rectangle childRect = null;
    private Rectangle clipRect = null;
    private GraphicsState stateSaver = null;
    /**
     * OR of the direct children's masks, recomputed by updateGestureMask.
     */
    private int gestureMask = 0;
    private boolean hasGestureHandlers = false;
    /**
     * Child that handled a type 4 event; it receives types 4, 8 and 16 until an 8 or 16 releases
     * it.
     */
    private GestureHandler pressedHandler = null;
    /**
     * Child that handled a type 16384 event; the next type 32768 event goes to it once and clears
     * it.
     */
    private GestureHandler releasedHandler = null;
    /**
     * Child that accepted the last key and is tried first on the next; reset whenever the children
     * change.
     */
    private Focusable lastKeyHandler = null;
    private boolean hasKeyHandlers = false;
    /**
     * Focusable's Class, loaded on the first updateKeyHandlers call and shared by all containers.
     */
    private static Class keyHandlerClass;

    /**
     * Only BaseElement children are refreshed, and before the list is replaced.
     */
    public void refresh() {
        super.refresh();
        int count = this.children.size();
        for (int i = 0; i < count; i++) {
            Object child;
            if ((child = this.children.elementAt(i)) instanceof BaseElement) {
                ((BaseElement) child).refresh();
            }
        }
        this.attached = false;
        this.children = new Vector(0);
        this.intersection = null;
        this.childRect = null;
        this.clipRect = null;
        this.stateSaver = null;
    }

    public final void onHide() {
        super.onHide();
        synchronized (this.children) {
            int len = this.children.size();
            for (int i = 0; i < len; i++) {
                Component child = (Component) this.children.elementAt(i);
                if (child instanceof Visual) {
                    ((Visual) child).onHide();
                }
            }
        }
    }

    /**
     * Moves children from index start to the end, e.g. start 2 with dy 10 pushes children 2 onward
     * down 10 pixels while 0 and 1 stay.
     */
    protected final void shiftChildren(int start, int dx, int dy) {
        synchronized (this.children) {
            int len = this.children.size();
            for (int i = start; i < len; i++) {
                Component child = (Component) this.children.elementAt(i);
                child.setPosition(child.getX() + dx, child.getY() + dy);
            }
        }
    }

    public void paint(Graphics g) {
        // A zero-width or zero-height container paints nothing, not even its background.
        if (this.bounds.width > 0 && this.bounds.height > 0) {
            this.paintChildren(g, true, true);
        }
    }

    protected final void paintChildren(Graphics g2, boolean retry, boolean clip) {
        // Runs at most twice: one pass, then one retry after an exception if retry was true; an
        // invisible container returns at once.
        while (this.visible) {
            if (clip) {
                this.fillBackground(g2);
            }
            // The count is read once per pass, so children added during painting wait for the next
            // paint.
            int count = this.children.size();
            try {
                int origTranslateX = g2.getTranslateX();
                int origTranslateY = g2.getTranslateY();
                if (this.attached) {
                    if (this.clipRect == null) {
                        this.clipRect = new Rectangle();
                        this.intersection = new Rectangle();
                        this.childRect = new Rectangle();
                        this.stateSaver = new GraphicsState();
                    }
                    this.clipRect.x = g2.getClipX();
                    this.clipRect.y = g2.getClipY();
                    this.clipRect.width = g2.getClipWidth();
                    this.clipRect.height = g2.getClipHeight();
                    // The incoming clip and state are captured once so each child starts from
                    // them.
                    this.stateSaver.save(g2);
                }
                for (int i = 0; i < count; i++) {
                    Visual visual = null;
                    Component child;
                    // A child is skipped when it is not visible, or when it is a ready Visual
                    // whose isVisible2 is false.
                    if ((!((child = (Component) this.children.elementAt(i)) instanceof Visual) || !(visual = (Visual) child).isReady() || visual.isVisible2()) && child.isVisible()) {
                        // x uses getPaddingLeft and y uses getPaddingTop; handleGesture pairs
                        // them the same way, so change both together.
                        int cx = child.getX() + child.getPaddingLeft();
                        int cy = child.getY() + child.getPaddingTop();
                        int cw = child.getWidth2();
                        int ch = child.getHeight2();
                        if (this.attached) {
                            // Restoring before each child discards the previous child's
                            // translation and clip.
                            this.stateSaver.restore(g2);
                        }
                        // Only a child crossing the saved clip on some side gets an intersected
                        // clip; one fully inside is clipped to its own bounds.
                        if (this.attached && (cx < this.clipRect.x || cy < this.clipRect.y || cx + cw > this.clipRect.x + this.clipRect.width || cy + ch > this.clipRect.y + this.clipRect.height)) {
                            Rectangle childArea = this.childRect;
                            childArea.x = child.getX() + child.getPaddingLeft();
                            childArea.y = child.getY() + child.getPaddingTop();
                            childArea.width = child.getWidth2();
                            childArea.height = child.getHeight2();
                            // part of the child that lies inside the saved clip
                            Rectangle clipArea = this.clipRect;
                            Rectangle rectangle = this.intersection;
                            Rectangle visiblePart = null;
                            // Per axis the overlap starts at the larger left edge and ends at the
                            // smaller right edge, e.g. clip x 0 width 100 and child x 80 width 40
                            // give x 80 width 20.
                            int clipRight = clipArea.x + clipArea.width;
                            int childRight = childArea.x + childArea.width;
                            if (clipArea.x < childRight && childArea.x < clipRight) {
                                int clipBottom = clipArea.y + clipArea.height;
                                int childBottom = childArea.y + childArea.height;
                                if (clipArea.y < childBottom && childArea.y < clipBottom) {
                                    if (rectangle == null) {
                                        rectangle = new Rectangle();
                                    }
                                    if (clipArea.x >= childArea.x && clipArea.x < childRight) {
                                        rectangle.x = clipArea.x;
                                        if (clipRight <= childRight) {
                                            rectangle.width = clipArea.width;
                                        } else {
                                            rectangle.width = clipArea.width - (clipRight - childRight);
                                        }
                                    } else {
                                        rectangle.x = childArea.x;
                                        if (childRight <= clipRight) {
                                            rectangle.width = childArea.width;
                                        } else {
                                            rectangle.width = childArea.width - (childRight - clipRight);
                                        }
                                    }
                                    if (clipArea.y >= childArea.y && clipArea.y < childBottom) {
                                        rectangle.y = clipArea.y;
                                        if (clipBottom <= childBottom) {
                                            rectangle.height = clipArea.height;
                                        } else {
                                            rectangle.height = clipArea.height - (clipBottom - childBottom);
                                        }
                                    } else {
                                        rectangle.y = childArea.y;
                                        if (childBottom <= clipBottom) {
                                            rectangle.height = childArea.height;
                                        } else {
                                            rectangle.height = childArea.height - (childBottom - clipBottom);
                                        }
                                    }
                                    visiblePart = rectangle;
                                }
                            }
                            // No overlap means the child lies outside the clip and is not painted.
                            if (visiblePart == null) {
                                continue;
                            }
                            // Made child-local: the example above becomes x 0 width 20.
                            visiblePart.x -= this.childRect.x;
                            visiblePart.y -= this.childRect.y;
                            // The translation is set absolutely to the container origin plus the
                            // child offset, whatever earlier children left behind.
                            g2.translate(origTranslateX + cx - g2.getTranslateX(), origTranslateY + cy - g2.getTranslateY());
                            g2.setClip(visiblePart.x, visiblePart.y, visiblePart.width, visiblePart.height);
                        } else {
                            g2.translate(origTranslateX + cx - g2.getTranslateX(), origTranslateY + cy - g2.getTranslateY());
                            g2.setClip(0, 0, cw, ch);
                        }
                        // paint2 returning true means the Visual painted itself; otherwise its
                        // ordinary paint runs.
                        if (visual == null || !visual.paint2(g2)) {
                            child.paint(g2);
                        }
                    }
                }
                if (this.attached) {
                    this.stateSaver.restore(g2);
                }
                return;
            } catch (Exception e) {
                // The failed child's translation and clip go, so the retry and the caller start
                // from the saved state.
                if (this.attached) {
                    this.stateSaver.restore(g2);
                }
                if (!retry) {
                    return;
                }

                retry = false;
            }
        }
    }


    /**
     * Vector order is paint order and reverse hit-test order, so a later child paints over earlier
     * ones and is asked first for gestures.
     */
    public void addChild(Component component) {
        this.children.addElement(component);
        component.setParent(this);
        this.updateGestureMask();
        this.updateKeyHandlers();
    }

    /**
     * Vector removal matches by equals and removes only the first occurrence.
     */
    public void removeChild(Component component) {
        this.children.removeElement(component);
        this.detachChild(component);
        this.updateGestureMask();
        this.updateKeyHandlers();
    }

    /**
     * A bad index throws ArrayIndexOutOfBoundsException from elementAt before anything changes.
     */
    public Component removeChildAt(int index) {
        Component ret = (Component) this.children.elementAt(index);
        this.children.removeElementAt(index);
        this.detachChild(ret);
        this.updateGestureMask();
        this.updateKeyHandlers();
        return ret;
    }

    public void removeAllChildren() {
        int len = this.children.size();
        for (int i = 0; i < len; i++) {
            this.detachChild((Component) this.children.elementAt(i));
        }
        this.children.removeAllElements();
        this.hasGestureHandlers = false;
    }

    private void detachChild(Component component) {
        component.setParent(null);
        this.updateGestureMask();
        this.updateKeyHandlers();
    }

    public final Component getChildAt(int index) {
        return (Component) this.children.elementAt(index);
    }

    public int getGestureMask() {
        return this.gestureMask;
    }

    public boolean handleGesture(int x, int y, GestureEvent event) {
        boolean handled = false;
        int type = event.getType();
        // Nothing is handled when no child accepts gestures or the container is hidden.
        if (this.hasGestureHandlers && this.visible) {
            GestureHandler handler = null;
            boolean dragContinue = type == 4;
            boolean dragFinish = type == 16384;
            // Type 16384 always searches afresh; 32768 goes to the remembered child, or searches
            // if none; 4, 8 and 16 go to the pressed child when one is held; any other type
            // searches.
            if (!dragFinish) {
                if (type == 32768) {
                    handler = this.releasedHandler;
                    this.releasedHandler = null;
                } else if (this.pressedHandler != null) {
                    if (dragContinue) {
                        handler = this.pressedHandler;
                    } else if (type == 8) {
                        handler = this.pressedHandler;
                        this.pressedHandler = null;
                    } else if (type == 16) {
                        handler = this.pressedHandler;
                        this.pressedHandler = null;
                    }
                }
            }
            if (handler == null) {
                // topmost gesture handling child under the point
                int index = -1;
                // Only the topmost gesture-handling child under the point is considered; if its
                // mask lacks the type, no lower child is tried.
                for (int i = this.children.size() - 1; i >= 0; i--) {
                    Component candidate = (Component) this.children.elementAt(i);
                    if (UiUtils.containsPoint(x, y, candidate) && candidate instanceof GestureHandler) {
                        index = i;
                        break;
                    }
                }
                Component child;
                if ((child = index >= 0 ? this.getChildAt(index) : null) != null && ((handler = (GestureHandler) child).getGestureMask() & type) == 0) {
                    handler = null;
                }
            }
            if (handler != null) {
                Component handlerComponent = (Component) handler;
                // Coordinates become child-local, e.g. child x 20 with paddingLeft 5 turns point
                // x 30 into 5.
                handled = handler.handleGesture(x - handlerComponent.getX() - handlerComponent.getPaddingLeft(), y - handlerComponent.getY() - handlerComponent.getPaddingTop(), event);
                // Handling a type 4 event claims the pressed slot only if it is free; handling
                // 16384 arms the release slot.
                if (dragContinue && handled && this.pressedHandler == null) {
                    this.pressedHandler = handler;
                } else if (dragFinish && handled) {
                    this.releasedHandler = handler;
                }
            }
        }
        return handled;
    }

    /**
     * Recomputes this mask, then walks up through WidgetContainer parents recomputing each, e.g.
     * children with masks 4 and 24 give 28 here and at least 28 in every ancestor.
     */
    private void updateGestureMask() {
        WidgetContainer container = this;
        do {
            container.gestureMask = 0;
            int len = container.children.size();
            for (int i = 0; i < len; i++) {
                Component child;
                if ((child = (Component) container.children.elementAt(i)) instanceof GestureHandler) {
                    container.gestureMask |= ((GestureHandler) child).getGestureMask();
                }
            }
            if (container.gestureMask == 0) {
                container.hasGestureHandlers = false;
            } else {
                container.hasGestureHandlers = true;
            }
            Component parent;
            if ((parent = container.parent) == null) {
                return;
            }
            if (!(parent instanceof WidgetContainer)) {
                return;
            }
            container = (WidgetContainer) parent;
        }
        while (true);
    }

    protected void updateKeyHandlers() {
        Class clazz = keyHandlerClass == null ? (keyHandlerClass = loadClass("unnamed.Focusable")) : keyHandlerClass;
        // True when any child's class is Focusable; dropping lastKeyHandler stops a removed child
        // from still getting keys first.
        this.hasKeyHandlers = this.indexOfInstance(clazz, 0, 1) >= 0;
        this.lastKeyHandler = null;
    }

    /**
     * Scans from start by step, stopping at either end, and returns the first index whose runtime
     * class is assignable to clazz, or -1; start 3 with step -1 visits 3, 2, 1, 0.
     */
    protected final int indexOfInstance(Class clazz, int start, int step) {
        int len = this.children.size();
        for (int i = start; i < len && i >= 0; i += step) {
            if (clazz.isAssignableFrom(this.children.elementAt(i).getClass())) {
                return i;
            }
        }

        return -1;
    }

    public boolean handleKey(int keyCode, int gameAction, int type) {
        if (this.hasKeyHandlers && this.visible) {
            // The last accepting child is tried first; if it declines, the others are tried in
            // list order, skipping it, and the first to accept becomes the new last handler.
            Focusable handler = this.lastKeyHandler;
            if (handler != null && handler.handleKey(keyCode, gameAction, type)) {
                return true;
            }
            this.lastKeyHandler = null;
            int len = this.children.size();
            for (int i = 0; i < len; i++) {
                Object child;
                Focusable keyHandler;
                if ((child = this.children.elementAt(i)) != handler && child instanceof Focusable && (keyHandler = (Focusable) child).handleKey(keyCode, gameAction, type)) {
                    this.lastKeyHandler = keyHandler;
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    public void setFocused(boolean focused) {
    }

    /**
     * The container itself never takes focus; it only relays keys to children.
     */
    public boolean isFocusable() {
        return false;
    }

    /**
     * A missing class becomes NoClassDefFoundError, an Error that callers need not declare.
     */
    private static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return clazz;
    }
}
