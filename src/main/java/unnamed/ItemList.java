package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A container that can stack some items horizontally or vertically and
 * optionally manage focus.
 * 
 */
public final class ItemList extends WidgetContainer implements Focusable {
    /**
     * The orientation for positioning items.
     */
    private final boolean horizontal;

    /**
     * The currently selected item.
     */
    private Component selectedItem;

    /**
     * Positions for each item.
     */
    private Vector positions;

    /**
     * Whether to dirty the layout.
     */
    private boolean dirty = false;

    /**
     * The total computed extent.
     */
    private int totalSize = 0;

    /**
     * The maximum cross extent.
     */
    private int maxCrossSize = 0;

    /**
     * The index which this item list has focus.
     */
    private int focusIndex = -1;

    /**
     * Custom focus handling flags.
     */
    private boolean wrapping = false;

    private int lastIndex = -1;

    /**
     * Focus flags: 1 keeps child focus only while this list is focused, 2
     * wraps the search for a focusable child.
     */
    private int focusMode = 1;

    private boolean focused = false;

    /**
     * Constructor.
     * 
     * @param orientation 2 for a horizontal layout, otherwise vertical.
     */
    public ItemList(int orientation) {
        super();
        // positions must exist before the setSize call below, because the overridden setSize reads
        // it.
        positions = new Vector(2);
        horizontal = orientation == 2;
        setSize(0, 0);
    }


	/*
     * (non-Javadoc)
     * 
     */
    public final void setSize(int w, int h) {
        int d = 0;
        int elementCount = 0;

        // Captures width (c) and height (d) before super.setSize replaces them.
        int pc = bounds.width;
        int pd = bounds.height;

        super.setSize(w, h);

        // Re-lays out only when the cross-axis extent changed, since only cross alignment depends
        // on it.
        if ((horizontal && pd != h) || (!horizontal && pc != w)) {
            // --- Run through all of the elements accordingly.
            elementCount = children.size();

            for (int i = 0; i < elementCount; i++) {
                Component p = getChildAt(i);

                // positions runs parallel to children: entry i holds the alignment type of child
                // i.
                int pos = ((Integer) positions.elementAt(i)).intValue();

                // --- Apply any layout handling if needed.
                positionItem(p, pos, d);

                // ---Move on.
                d += mainSize(p);
            }
        }
    }

    /**
     * Add a child element to the back of the list.
     */
    public final void addChild(Component p) {
        // Type 0 sets no alignment bits, so the item sits at cross offset 0.
        insertItem(p, 0);
    }

    /**
     * Insert an item at the specified index.
     * 
     * @param p  the item to insert
     * @param type  the type of item.
     */
    public final void insertItem(Component p, int type) {
        // The child and its positions entry must both exist before updateExtent, whose setSize may
        // re-lay out every child by index.
        super.addChild(p);
        positions.insertElementAt(new Integer(type), positions.size());
        // Placed at the current totalSize before totalSize grows to include it.
        positionItem(p, type, totalSize);
        updateExtent(mainSize(p), crossSize(p));
    }

	/*
     * (non-Javadoc)
     * 
     * @see unnamed.WidgetContainer#removeChildAt(int)
     */
    public final Component removeChildAt(int index) {
        Component p = super.removeChildAt(index);
        // Removed at the same index to keep positions parallel to children.
        positions.removeElementAt(index);
        // Subtracts the item's current main size. totalSize stays exact only if no child changes
        // size while in the list.
        int s = -mainSize(p);

        // -1 asks for a rescan of cross sizes, but maxCrossSize only ever grows, so removals never
        // shrink the cross extent.
        updateExtent(s, -1);

        if (horizontal) {
            shiftChildren(index, s, 0);
        } else {
            shiftChildren(index, 0, s);
        }

        return p;
    }

	/*
     * (non-Javadoc)
     * 
     * @see unnamed.WidgetContainer#removeAllChildren()
     */
    public final void removeAllChildren() {
        super.removeAllChildren();
        totalSize = 0;
    }

    /**
     * Remove a component from this container.
     * 
     * @param v
     */
    public final void removeChild(Component v) {
        // v must be a child; indexOf yields -1 otherwise.
        removeChildAt(super.children.indexOf(v));
    }

    /**
     * Position a component along the layout axis.
     * 
     * @param p
     * @param pos
     * @param cpos
     */
    private void positionItem(Component p, int pos, int cpos) {
        int pcs = crossSize(p);
        int w = 0;
        int h = 0;
        int x = 0;
        int y = 0;

        if (horizontal) {
            // --- Layout is horizontal but pos is vertical.
            if ((pos & Graphics.VCENTER) > 0) {
                // Example: a height of 40 and an item of 20 give y = 10. VCENTER is tested first,
                // so it wins when BOTTOM is also set.
                y += (bounds.height - pcs) / 2;
            } else if ((pos & Graphics.BOTTOM) > 0) {
                y += bounds.height - pcs;
            }

            x = w + cpos;
        } else {
            // --- Vertical layout.
            if ((pos & Graphics.HCENTER) > 0) {
                // HCENTER is tested first, so it wins when RIGHT is also set.
                x += (bounds.width - pcs) / 2;
            } else if ((pos & Graphics.RIGHT) > 0) {
                x += bounds.width - pcs;
            }

            y = h + cpos;
        }

        // --- Finally culminate these values into a screen position for the
        // container.
        p.setPosition(x, y);
    }

    /**
     * Compute the size along the main layout axis.
     * 
     * This is a convenience alias for the appropriate padding + outline size.
     */
    private int mainSize(Component p) {
        if (horizontal) {
            return p.getWidth2() + p.getPaddingLeft() + p.getPaddingRight();
        } else {
            return p.getHeight2() + p.getPaddingTop() + p.getPaddingBottom();
        }
    }

    /**
     * Compute the size along the cross layout axis.
     */
    private int crossSize(Component p) {
        if (horizontal) {
            return p.getHeight2() + p.getPaddingTop() + p.getPaddingBottom();
        } else {
            return p.getWidth2() + p.getPaddingLeft() + p.getPaddingRight();
        }
    }

    /**
     * Update and set the extent after an addition or removal of a component.
     * 
     * @param appValue
     *            how much the add or substract has changed.
     * @param check
     *            the value to check
     */
    private void updateExtent(int appValue, int check) {
        totalSize += appValue;

        // Any other value is taken as the new item's cross size, so no rescan is needed.
        if (check == -1) {
            int maxSize = 0;
            int l = children.size();

            // --- Compute max cross size on every modification.
            for (int i = 0; i < l; i++) {
                Component p = getChildAt(i);
                int psize = crossSize(p);

                if (psize > maxSize) {
                    maxSize = psize;
                }
            }

            check = maxSize;
        }

        if (check > maxCrossSize) {
            maxCrossSize = check;
        }

        int w = totalSize;
        int h = maxCrossSize;

        if (horizontal) {
            // The vertical case swaps the arguments, giving the width from maxCrossSize and the
            // height from totalSize.
            setSize(w, h);
        } else {
            setSize(h, w);
        }
    }

	/*
     * (non-Javadoc)
     * 
     * @see unnamed.Component#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g) {
        paintSafely(g, true);
    }

    /**
     * Paint well...safely. :^/
     * 
     * @param g
     */
    private void paintSafely(Graphics g, boolean maySkip) {
        try {
            fillBackground(g);
            super.paintChildren(g, maySkip, false);
        } catch (Exception e) {
            if (maySkip) {
                // Retries once with maySkip false. A failure on that second pass is swallowed, so
                // painting makes at most two attempts.
                paintSafely(g, false);
            }
        }
    }

	/*
     * (non-Javadoc)
     * @see unnamed.WidgetContainer#refresh()
     */
    public final void refresh() {
        super.refresh();

        selectedItem = null;
        // insertItem and removeChildAt use positions, so neither may be called after this.
        positions = null;
    }

	/**
     * Impose a full focusable interface on this item list, where focusable
     * widgets will handle their own selection and states, while invalid
     * components are ignored when traversing through the list.
     * 
     * @param idx
     *            the 0 base index of the element to focus, or a negative
     *            value to clear the focus.
     * @throws IllegalArgumentException
     *             if the index is beyond the range of components
     */
    private void setFocusIndex(int idx) {
        boolean valid = idx >= 0 && idx < children.size();

        // `<` binds before `==`. A negative index clears focus, while an index at or past the
        // child count throws.
        if (idx < 0 == valid) {
            throw new IllegalArgumentException();
        }

        // --- No-Op while this list itself isn't focused.
        if (valid && hasFlag(1) && !focused) {
            return;
        }

        if (focusIndex != idx && focusIndex >= 0) {
            // --- Lose focus on the old item.
            Focusable old = (Focusable) getChildAt(focusIndex);
            old.setFocused(false);
        }

        // Re-focusing the current index does nothing.
        if (idx != focusIndex || !valid) {
            if (valid) {
                Focusable button = (Focusable) getChildAt(idx);
                button.setFocused(true);
                focusIndex = idx;

            } else {
                // --- An invalid index will serve to disable the selected
                // --- item.
                focusIndex = -1;
            }
        }
    }

    /**
     * Intercept key press events for processing within this item list.
     * 
     * @return true if the key is handled within this list, otherwise false.
     */
    public final boolean handleKey(int code, int scanCode, int phase) {
        boolean consumed = super.handleKey(code, scanCode, phase);

        return consumed;
    }

    /**
     * Handle whether this item list has focus, which imposes the same
     * consistency on selection and focus state across children with the
     * {@link Focusable} interface.
     */
    public final void setFocused(boolean f) {
        focused = f;

        if (!f && hasFlag(1)) {
            // With the default focusMode of 1, losing focus also clears the child focus.
            setFocusIndex(-1);
        } else if (f) {
            // --- Compute the first focusable index.
            int idx = 0;
            int orientation = 1;
            int focusIdx = findFocusable(idx, orientation);

            // --- Handle wrapping if it is supported in this item
            // --- list.
            if (focusIdx == -1 && hasFlag(2)) {
                if (orientation == -1) {
                    idx = children.size() - 1;
                    focusIdx = findFocusable(idx, orientation);
                } else if (orientation == 1) {
                    focusIdx = findFocusable(0, orientation);
                }
            }

            // --- Finally force the focus update here.
            if (focusIdx != -1) {
                // With no focusable child, focusIndex keeps its previous value.
                setFocusIndex(focusIdx);
            }
        }
    }

    /**
     * Determine whether this item list contains at least one selectable item.
     */
    public final boolean isFocusable() {
        return findFocusable(0, 1) != -1;
    }

    /**
     * Force a handle keys update.
     */
    protected final void updateKeyHandlers() {
        super.updateKeyHandlers();
    }

    /**
     * Find the index of a focusable {@link Focusable} child in a given direction
     * from a start index, returning -1 if the start index is out of range or
     * no focusable child can be found.
     * 
     * @param start
     *            the starting index
     * @param delta
     * @return the index of a focusable child component.
     */
    private int findFocusable(int start, int delta) {
        // An empty list always returns -1.
        if (start < 0 || start >= children.size()) {
            return -1;
        }

        int focusIndex;

        // --- Find the next Focusable from the start index and check whether it
        // --- can take the focus.
        while ((focusIndex = indexOfInstance(selectableClass == null ? (selectableClass = loadClass("unnamed.Focusable")) : selectableClass, start, delta)) != -1) {
            Focusable button = (Focusable) getChildAt(focusIndex);

            if (button.isFocusable()) {
                return focusIndex;
            }

            // Steps past a Focusable that cannot take focus and continues in the same direction.
            start = focusIndex + delta;
        }

        return -1;

    }

    /**
     * Determine whether the focus flags for this item list match a given one.
     * 
     * @return true if the given flag is supported, otherwise false.
     */
    private boolean hasFlag(int flag) {
        // Example: focusMode 1 passes hasFlag(1) but fails hasFlag(2); hasFlag(3) needs both bits.
        return (focusMode & flag) == flag;
    }


    // --- Access to class type.
    private static Class selectableClass;

    private static Class loadClass(String name) {
        Class result = null;

        try {
            result = Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error, so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }

        return result;
    }

}
