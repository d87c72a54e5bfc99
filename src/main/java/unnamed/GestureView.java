package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

import java.util.Timer;

import javax.microedition.lcdui.Font;

/**
 * A button that has some specific styles applied.
 */
public class GestureView extends WidgetContainer {

    // --- State as for this button.
    private static final int STATE_NORMAL = 0;

    private static final int STATE_FOCUSED = 1;

    // --- The current state.
    private int state = STATE_NORMAL;

    // --- The position of a press of this button.
    private int pressX;
    private int pressY;

    // --- Flags set to control this button.
    private boolean dragCancelled;
    private boolean pressed;

    // --- The hold timer for a muplti gesture button.
    private Timer holdTimer;

    // --- The components that render the default shapes for this button.
    private Component normalItem;
    private Component focusedItem;
    private Component pressedItem;

    /**
     * The current active item for the button, which is the label text.
     */
    private Component activeItem;

    /**
     * Optional text label with which to render the button text (if any).
     */
    private TextElement labelText = new TextElement();

    /**
     * The listener for actions.
     */
    public ActionListener actionListener;

    /**
     * The visual repainting listener.
     */
    private ViewListener listener;

    /**
     * The styling for this widget.
     */
    private StyleConfig style;

    // --- Some touch tracking variables if supported.
    private boolean touched = false;
    private int selectKey = -5;
    private boolean highlighted = false;

    /**
     * Constructor.
     */
    public GestureView(ViewListener u, StyleConfig style) {
        super();

        listener = u;

        // style must not be null; it is dereferenced here before it is stored.
        labelText.setFont(style.font);
        labelText.setAlignment(style.alignment);
        labelText.setTextColor(style.itemColor);
        labelText.setVisible(true);

        if (style.ninePatch) {
            // --- Nine-patch images.
            normalItem = new NinePatchElement(true);
            focusedItem = new NinePatchElement(true);
            pressedItem = new NinePatchElement(true);
        } else {
            // --- Plain images.
            normalItem = new ImageWidget();
            focusedItem = new ImageWidget();
            pressedItem = new ImageWidget();
        }

        activeItem = labelText;
        this.style = style;

        if (style.ninePatch) {
            ((NinePatchElement) normalItem).setRotatedImage(style.normalImage, 0);
            ((NinePatchElement) focusedItem).setRotatedImage(style.focusImage, 0);
        } else {
            ((ImageWidget) normalItem).setTransformedImage(style.normalImage, 0);
            ((ImageWidget) focusedItem).setTransformedImage(style.focusImage, 0);
        }

        // --- Add child items for the rendering.
        removeAllChildren();
        addChild(normalItem);
        addChild(focusedItem);
        addChild(pressedItem);

        // Add the foreground element.
        addChild(activeItem);

        // --- Align these to achieve some normality.
        int width = bounds.width;
        int height = bounds.height;
        // These bounds predate the setSize call below, which lays the items out again at the style
        // size. The later call decides the final layout.
        layoutItems(width, height);
        // Shows only the normal background.
        setState(STATE_NORMAL);

        int w = style.itemWidth;
        int h = style.itemHeight;

        setSize(w, h);
    }

    /**
     * Set the action listener.
     * 
     * @param s
     */
    public final void setActionListener(ActionListener s) {
        actionListener = s;
    }

    /**
     * Set the label text.
     */
    public final void setText(String text) {
        labelText.setText(text);
    }

    /**
     * Set the label font.
     */
    public final void setFont(Font f) {
        labelText.setFont(f);
    }

    /**
     * Reset the label text color; the given value is not used.
     */
    public final void resetTextColor(int w) {
        labelText.setTextColor(-1);
    }

    /**
     * Set the display state for this button.
     * 
     * @param state
     */
    private void setState(int state) {
        this.state = state;

        if (state == STATE_FOCUSED) {
            if (normalItem != null) {
                normalItem.setVisible(false);
            }

            if (pressedItem != null) {
                pressedItem.setVisible(false);
            }

            if (focusedItem != null) {
                focusedItem.setVisible(true);
            }

            // Both colors default to -1, so by default the text color is never switched.
            if (style.itemColor != style.color) {
                labelText.setTextColor(style.color);
            }
        } else {
            if (normalItem != null) {
                normalItem.setVisible(true);
            }

            if (pressedItem != null) {
                pressedItem.setVisible(false);
            }

            if (style.itemColor != style.color) {
                labelText.setTextColor(style.itemColor);
            }

            if (focusedItem != null) {
                focusedItem.setVisible(false);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.WidgetContainer#setSize(int, int)
     */
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        layoutItems(width, height);
    }

    /**
     * Position this items.
     */
    private void layoutItems(int width, int height) {
        // style is null until the constructor assigns it, so any earlier call takes the aligned
        // path.
        if (style == null || !style.ninePatch) {

            if (normalItem != null) {
                UiUtils.alignComponent(normalItem, this, 3, 3,
                        false);
            }

            if (focusedItem != null) {
                UiUtils.alignComponent(focusedItem, this, 3, 3, false);
            }

            if (pressedItem != null) {
                UiUtils.alignComponent(pressedItem, this, 3, 3, false);
            }
        } else {
            // --- Fill container on nine-patch items.
            if (normalItem != null) {
                normalItem.setSize(width, height);
            }

            if (focusedItem != null) {
                focusedItem.setSize(width, height);
            }

            if (pressedItem != null) {
                pressedItem.setSize(width, height);
            }
        }

        // The label always fills the whole widget, whatever the style.
        activeItem.setSize(width, height);

    }

    /**
     * Fire an action notification.
     */
    private void fireAction() {
        if (actionListener != null) {
            actionListener.onAction(this);
        }
    }

    /**
     * Show the focused state and notify the listener.
     */
    private void onPressed() {
        setState(STATE_FOCUSED);

        if (listener != null) {
            listener.notifyChanged();
        }
    }

    /**
     * Reset the button to its normal state and notify the listener.
     */
    protected final void resetState() {
        setState(STATE_NORMAL);
        if (listener != null) {
            listener.notifyChanged();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.WidgetContainer#handleGesture(int, int, GestureEvent)
     */
    public final synchronized boolean handleGesture(int pi, int pj, GestureEvent event) {
        if (!visible) {
            return false;
        }

        // getGestureMask returns 49165, which is 16384 + 32768 + 8 + 4 + 1, the codes tested here.
        // Keep the two in step.
        int code = event.getType();
        boolean handled = false;

        // --- A tap while a press is tracked is simply consumed.
        if (!pressed || code != 1) {
            if (code == 16384) {
                // --- Start tracking a press of this button.
                pressX = pi;
                pressY = pj;
                dragCancelled = false;
                pressed = true;
                onPressed();
            } else {
                // Outside a tracked press, or after it fired, every code except 16384 returns
                // false.
                if (!pressed || dragCancelled) {
                    return handled;
                }

                // Fires only if the tracked point is still inside. A release outside ends the
                // press and returns false.
                if (code == 32768 || code == 8) {
                    // --- Only fire the handler if the release is inside.
                    if (isInside(pressX, pressY)) {
                        // --- The action for this button, reset
                        fireAction();
                        resetState();

                        // ---Dragging cancelled if it happens again.
                        dragCancelled = true;
                        handled = true;
                    }

                    // --- Don't track this press anymore.
                    pressed = false;
                    return handled;
                }

                if (code != 4) {
                    return handled;
                }

                // --- Adjust the position of this event.
                pressX += event.getDragDistanceX();
                pressY += event.getDragDistanceY();

                if (isInside(pressX, pressY)) {
                    if (state == STATE_NORMAL) {
                        onPressed();
                    }
                } else if (state == STATE_FOCUSED) {
                    // --- Just reset the button and don't fire.
                    resetState();

                    // --- Also, make sure to clean up the hold timer.
                    if (holdTimer != null) {
                        holdTimer.cancel();
                        holdTimer = null;
                    }
                }
            }
        }

        // Reached for code 16384, code 1 during a press, and any code-4 drag.
        handled = true;
        return handled;
    }

    /**
     * Fire the action for the select key in phase 3.
     */
    public final boolean handleKey(int code, int scanCode, int phase) {
        boolean handled = false;

        // Fires without changing the visual state.
        if (code == selectKey && phase == 3) {
            // --- An action to activate the button with the key.
            fireAction();
            handled = true;
        }

        return handled;
    }

    /**
     * Update the state of the button depending on whether it has focus or not.
     * 
     * @param f
     */
    public final void setFocused(boolean f) {
        if (f) {
            // Focus uses the same look as a press; no separate pressed state is shown.
            onPressed();
        } else {
            resetState();
        }
    }

    /**
     * Determine whether this component is focusable in general.
     */
    public final boolean isFocusable() {
        return true;
    }

    /**
     * Determine whether a position is found within the area defined by this
     * widget.
     * 
     * @param i
     * @param j
     */
    private boolean isInside(int i, int j) {
        // Inclusive on both edges, so a width of 70 accepts 71 columns, 0 to 70.
        return (i >= 0 && i <= bounds.width && j >= 0 && j <= bounds.height);
    }

    /**
     * @see unnamed.WidgetContainer#refresh()
     */
    public final void refresh() {
        super.refresh();
        // setSize and setState dereference these fields, so call neither after this.
        normalItem = null;
        focusedItem = null;
        pressedItem = null;
        activeItem = null;
        labelText = null;
        actionListener = null;
        listener = null;
        style = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.WidgetContainer#getGestureMask()
     */
    public final int getGestureMask() {
        // --- Mask of the gesture types handled above.
        return 49165;
    }
}
