/*
 * Shows the items of a ListModel along one axis and scrolls them by drag, drop and flick gestures,
 * by direct calls and by animated transitions. handleGesture2 decides for each gesture whether an
 * item, found by primaryTracker hit tests, or the list itself owns it. List-owned drags move
 * scrollOffset at once, while drops and flicks start transitions through startAnimation, create
 * and a shared FrameAnimator, whose events come back through onEvent. paint saves the Graphics
 * state, and paintItems draws only the items overlapping scrollOffset to scrollOffset plus the
 * view size, reusing a ring of cached image slots once setupSlots has run, and hides items that
 * left that range. Selection runs from setFocused through setSelectedIndex, which focuses the
 * item, drops its cached slot and scrolls it into view; every offset change passes through
 * setScrollOffset.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

import javax.microedition.lcdui.Graphics;

/**
 * The list is its own ElementFactory and the default animationFactory, so startAnimation builds
 * transitions through this class's create method.
 */
public final class ScrollList extends BaseElement implements ViewListener, Component, GestureHandler, Focusable, ElementFactory {

    /**
     * Set only by the constructor from the list type; chooses x/width or y/height for every axis
     * calculation below.
     */
    private final boolean      horizontal;

    /**
     * Item source; the offsets it returns from getOffset are positions along the list axis in the
     * same content coordinates as scrollOffset.
     */
    private ListModel           model;


    /**
     * Content position shown at the view's start edge; a drag may push it up to overScrollLimit
     * beyond either edge, and a circular horizontal list may go negative far enough to center its
     * first item.
     */
    private int scrollOffset = 0;


    // preferences
    private boolean centered = false; // center items across the list axis
    /**
     * Cleared only by disableCycling; affects edge clamping only for horizontal lists, and also
     * picks centered rather than flush alignment when a selection is scrolled into view.
     */
    private boolean circular = true;
    private boolean animating = false;


    // last visibility state propagated to the displayed items
    private boolean visible2 = true;

    // index range of the items displayed by the last paint
    private int firstVisibleIndex = -1;
    /**
     * Both stay -1 until the first paint that draws an item, so setVisible propagates nothing
     * before then.
     */
    private int lastVisibleIndex = -1;

    /**
     * Never null once constructed; receives notifyChanged calls and every animation event passed
     * to onEvent.
     */
    private ViewListener      listener;


    /**
     * The running transition; while it is set, paintItems copies its current position into
     * scrollOffset before drawing, and onEvent clears it when it reports.
     */
    private Transition         animation;

    /**
     * Created lazily by getAnimator and discarded by refresh, so the next animation builds a new
     * one.
     */
    private FrameAnimator              animator;

    // selection event handler
    private GestureDispatcher              selectionHandler = null;
    /**
     * Gesture types accepted on top of eventMask; ORed into getGestureMask and checked by
     * acceptsEvent.
     */
    private int                         extraEventMask = 0;


    // gesture types handled by the list itself (all types)
    private int                 eventMask = 63;
    /**
     * Informed on every call of setScrollOffset, including each frame applied from a running
     * animation.
     */
    private ScrollListener       scrollListener = null;
    
    /**
     * Translation and clip saved by paint; restored after painting and before the single retry of
     * a failed paint.
     */
    private GraphicsState             graphicsState = new GraphicsState();

    private int dragStartX = 0;
    private int dragStartY = 0;

    // configuration data
    private int                 overScrollLimit = 100;

    private int pendingCount;

    private int pendingOffset;

    private boolean pendingScroll = false;

    /**
     * Hit-tests gesture positions against items; its data field records the owner of the current
     * gesture: null for none, this list for scrolling, or the hit item's listener.
     */
    private GestureSelector             primaryTracker = new GestureSelector(this);
    /**
     * Copy of primaryTracker taken on recognition start 0x4000 and used to deliver the matching
     * 0x8000 end; reset after every 0x8000.
     */
    private GestureSelector                secondaryTracker = new GestureSelector(this);


    /**
     * When null, startAnimation jumps straight to the target offset instead of animating.
     */
    private ElementFactory      animationFactory = this;
    /**
     * Divisor turning flick speed into a flick time in seconds; a speed of 3000 gives 2 seconds.
     */
    private int flickScale = 1500;

    /**
     * Index of the last showItemAligned call that did not return early because the offset was
     * already right.
     */
    private int lastRequestedIndex = -1;

    /**
     * When true, a drag claims primaryTracker.data for its target so later drag, drop and flick
     * events go to the same owner.
     */
    private boolean focusOnPress = true;

    // image slots for the pre-rendering cache
    private CachedImage slots[];
    /**
     * Slot used for the first visible item at the last paint, so an item keeps the same slot while
     * the list scrolls by fewer items than the pool holds.
     */
    private int slotRotation = 0;

    /**
     * Set by setupSlots and reported by isLayoutReady.
     */
    private boolean layoutReady = false;
    /**
     * Reset by setupSlots and handed to every CachedImage.configure call made while painting.
     */
    private boolean slotsLoaded = false;
    /**
     * When true, each item is clipped to the part of it that lies inside the view.
     */
    private boolean clipping = true;
    /**
     * Cap on the absolute flick speed; zero or less turns the cap off.
     */
    private int maxFlickSpeed = 3000;
    private GraphicsState paintHelper = null;
    private boolean pendingLayout = false;
    private boolean pendingRelayout = false;

    
    // bit 1: select only while selection is locked, bit 2: wrap around when searching
    private int selectionFlags = 1;
    private int selectedIndex = -1; // current selected item, -1 for none

    /**
     * Set by setFocused; while false and selection flag 1 is set, setSelectedIndex ignores
     * non-negative indices.
     */
    private boolean selectionLocked = false;

    private boolean pendingRepaint = false;

    private int previousIndex = -1;

    /**
     * Passed to showItemAligned by setSelectedIndex to choose between an animated and an immediate
     * scroll.
     */
    private boolean animateSelection = true;
    /**
     * Selection held before the most recent change, -1 if there was none.
     */
    private int lastSelectedIndex = -1;
    
    

    /**
     * Type 1 gives a horizontal list, type 2 a vertical one; a null listener or model throws
     * NullPointerException, with the listener and type checked first.
     */
    public ScrollList(int type, ListModel elements, ViewListener listener)
    {
        this(type, listener);
        if (elements == null) {
            throw new NullPointerException();
        }
        model = elements;
    }

    /**
     * Any type other than 1 or 2 throws IllegalArgumentException before the listener is stored.
     */
    private ScrollList(int type, ViewListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        switch (type) {
            case 1:
                horizontal = true;
                break;
            case 2:
                horizontal = false;
                break;
            default:
                throw new IllegalArgumentException("Invalid list type: " + type);
        }
        // Horizontal lists center their items vertically by default; vertical lists start
        // left-aligned.
        centered = (type == 1);
        this.listener = listener;
    }
    
    public final void refresh() {
        super.refresh();
        // The listener is kept. getAnimator builds a fresh animator on demand.
        if (animator != null) { animator.stop(); animator = null;}
    }
    
    /*
     * Creates a new pool of image slots.
     */
    public final void setupSlots(int viewSize, boolean defer, boolean create) {
        // Every call replaces the pool with 12 fresh CachedImage slots bound to this list, so
        // previously cached images are dropped.
        layoutReady = true;
        slotsLoaded = false;

            CachedImage ans[] = new CachedImage[12];
            for (int i = 0; i < ans.length; i++) {
                ans[i] = new CachedImage(this);
            }

            slots = ans;
        
    }

   /**
    * Invalidates the first slot whose cached index matches the item index and stops there; does
    * nothing when no pool exists.
    */
   public final void cancelSlot(int index) {
    if (slots == null) return;
        for (int i = 0; i < slots.length; i++) {
            CachedImage s = slots[i];
            if (s.index == index) {
                slots[i].invalidate();
                return;
            }
        }
    }

    /**
     * Same as cancelSlot but matches the slot by identity of the component reference held in its
     * bounds field.
     */
    public final void cancelSlotFor(Component ay) {
    if (slots == null) return;
        for (int i = 0; i < slots.length; i++) {
            CachedImage s = slots[i];
            if (s.bounds == ay) {
                slots[i].invalidate();
                return;
            }
        }
    }


    /**
     * A slot marked visible is drawn from its image by paintItems instead of asking the item to
     * paint itself.
     */
    public final void setSlotState(Component ay, boolean slotcolor) {
        if (slots == null) return;
        for (int i = 0; i < slots.length; i++) {
            CachedImage s = slots[i];
            if (s.bounds == ay) {
                slots[i].setVisible(slotcolor);
                return;
            }
        }
    }

    /**
     * Hides the slot at a pool position; positions past the end are ignored, while a negative one
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void clearSlot(int slotIndex, boolean forceVisible) {
        if (slots == null) return;
        if (slotIndex >= slots.length) return;
        CachedImage s = slots[slotIndex];
        s.setVisible(false);
    }


    public final void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Gesture types in mask are accepted by handleGesture2 even when they are not in eventMask.
     */
    public final void setSelectionHandler(GestureDispatcher handler, int mask) {
        selectionHandler = handler;
        extraEventMask = mask;
    }

    /**
     * Clears the handler and sets the extra mask to 63, the same set of types eventMask covers.
     */
    public final void resetSelection(GestureDispatcher handler) {
        setSelectionHandler(null, 63);
    }

    public final void setColor(int rgbIn) {
        super.setColor(rgbIn);
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
    }


    /**
     * Only a change of state is pushed to items, and only to the range drawn by the last paint;
     * items outside it get their visibility from paintItems.
     */
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (this.visible2 != visible) {
            // switching visible state, propagate change to all visible items
            if (firstVisibleIndex >= 0) {
                for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                    Component ay = model.getItem(i);
                    ay.setVisible(visible);
                }
            }
        }
        visible2 = visible;
    }

/**
 * Permanent: nothing in the class sets circular back to true.
 */
public final void disableCycling(boolean animate) {
    circular = false; 
}

    /**
     * The only place scrollOffset changes; it neither clamps nor informs the ViewListener, so
     * callers call notifyChanged themselves.
     */
    public final void setScrollOffset(int offset) {
        scrollOffset = offset;
        if (scrollListener != null) {
           scrollListener.scrollChanged();
        }
    }

    private final int getContentSize() {
        return model.getTotalSize();
    }



    /**
     * Maps a view coordinate to a content coordinate along the list axis and ignores the other
     * one; with scrollOffset 120, x 0 on a horizontal list gives 120.
     */
    protected final int toScrolledCoord(int x, int y) {
        return horizontal ? (x + scrollOffset) : (y + scrollOffset);
    }


    /*
     * 
     * GESTURE EVENTS
     * 
     */

    public final boolean handleGesture(int x, int y, GestureEvent event)
    {
        // All gesture handling, including ownership tracking and change notification, lives in
        // handleGesture2.
        return handleGesture2(x, y, event);
    }

    public final int getGestureMask()
    {
        // Union of the list's own types and those added through setSelectionHandler.
        return eventMask | extraEventMask;
    }


    // gesture types: 4 drag, 8 drop, 16 flick, 0x4000 recognition start, 0x8000 recognition end
    private boolean handleGesture2(int x, int y, GestureEvent event) {
        // Types named in the comment above are tested as bit flags against both masks.
        int type = event.getType();
        // A gesture in neither mask, or any gesture while the list is hidden, is refused before
        // trackers are touched.
        if ((eventMask & type) == 0 && (extraEventMask & type) == 0) return false;
        if (!visible) return false;
        boolean ret = false;
        boolean pendingChange = false;

        try {
            // With an empty model nothing is handled and false is returned, though the finally
            // block still resets trackers.
            if (model.size() > 0) {
                // A gesture already claimed by a drag continues to its owner instead of being
                // hit-tested again.
                if (primaryTracker.data != null) {
                    // recognition start/end are ignored while a target is tracked
                    if (type == 0x4000 || type == 0x8000) {
                        return false;
                    }
                    // Drag, drop and flick go to the list's own scrolling if the list owns the
                    // gesture, otherwise to the owning item through the tracker.
                    if (type == 4 || type == 8 || type == 16) {
                        if (primaryTracker.data == this) {
                            pendingChange = ret = handleBaseGesture(x, y, event);
                        } else {
                            ret = GestureSelector.dispatchEvent(primaryTracker, event);
                        }
                    }
                    // Ownership ends on drop, or on a flick that the owner handled.
                    if (type == 8 || (type == 16 && ret)) {
                        primaryTracker.data = null;
                    }
                }
                // A recognition end is delivered to the copy taken at recognition start.
                if (!ret && type == 0x8000) {
                    ret = GestureSelector.dispatchEvent(secondaryTracker, event);
                }
                if (!ret) {
                    // Otherwise the hit item gets the event if the hit is not a new item and it
                    // accepts the event; a drag then makes that item the owner.
                    if (primaryTracker.handleEvent(x, y, event) && !primaryTracker.newItem
                            && GestureSelector.dispatchEvent(primaryTracker, event)) {
                        if (focusOnPress && type == 4) {
                            primaryTracker.data = primaryTracker.listener;
                        }
                        // On recognition start the hit is copied for the later end event; data is
                        // copied and then set to null, so the copy carries no owner.
                        if (type == 0x4000) {
                            secondaryTracker.hit = primaryTracker.hit;
                            secondaryTracker.item = primaryTracker.item;
                            secondaryTracker.index = primaryTracker.index;
                            secondaryTracker.startOffset = primaryTracker.startOffset;
                            secondaryTracker.endOffset = primaryTracker.endOffset;
                            secondaryTracker.data = primaryTracker.data; 
                            secondaryTracker.initialized = primaryTracker.initialized;
                            secondaryTracker.newItem = primaryTracker.newItem;
                            secondaryTracker.listener = primaryTracker.listener;
                            secondaryTracker.data = null; 
                        }
                        ret = true;
                    } else {
                        // Events no item took fall back to list scrolling, and a handled drag
                        // makes the list the owner.
                        pendingChange = ret = handleBaseGesture(x, y, event);
                        if (focusOnPress && ret && type == 4) {
                            primaryTracker.data = this;
                        }
                    }
                }
            }
            // Only list-level scrolling changes are reported to the ViewListener; item-handled
            // gestures are not.
            if (pendingChange) {
                notifyChanged();
            }
        } catch (Exception ex) {
            // errors while handling a gesture are ignored
        } finally {
            // After a recognition end the copy is always discarded; the primary tracker resets
            // only when nobody owns a gesture and it is not initialized.
            if (type == 0x8000) {
                secondaryTracker.reset();
            }
            if (primaryTracker.data == null && !primaryTracker.initialized) {
                primaryTracker.reset();
            }
        }
        return ret;
    }



    // gesture types: 1 tap, 4 drag, 8 drop, 16 flick
    private boolean handleBaseGesture(int x, int y, GestureEvent event) {
        // Returns true when the scroll offset changed or an animation started, so handleGesture2
        // calls notifyChanged.
        boolean pendingChange = false;
        int type = event.getType();
        // Every bit of the type must be in eventMask; with the default 63, types 0x4000 and 0x8000
        // are refused here.
        if ((eventMask & type) != type) return false;

        switch (type) {
        // A tap stops any running scroll animation and reports no change.
        case 1: {
            cancelAnimation();
                if (primaryTracker.hit) {
                    int hitIndex = primaryTracker.index;
                    int hitStartOffset = primaryTracker.startOffset;
                    int hitEndOffset = primaryTracker.endOffset;
                    pendingChange = false;
                }
            break;
        }
        case 4: {
            GestureEvent event1 = event;

            cancelAnimation();

            // Dragging clears the selection, which setSelectedIndex allows even while unlocked
            // because -1 is not an index.
            setSelectedIndex(-1);
                
                // Drag distance is subtracted, so moving the pointer towards larger coordinates
                // reveals earlier content.
                int dragOffset = horizontal ? event1.getDragDistanceX() : event1.getDragDistanceY();
                int newOffset = scrollOffset - dragOffset;
                int diff;
                // Overscroll is allowed up to overScrollLimit: on a vertical list at offset -150
                // with limit 100, clampScroll returns -50 and the offset becomes -100.
                if ((diff = clampScroll(newOffset, overScrollLimit)) != 0)
                    newOffset -= diff;

                setScrollOffset(newOffset);

            pendingChange = true;
            break;
        }
        case 8: {
            int newOffset = scrollOffset;
            boolean wantAnimation = false;
            int diff;
                
                // snap back when released beyond the edges
                if ((diff = clampScroll(newOffset, 0)) != 0) {
                    animateScroll(scrollOffset, scrollOffset - diff, 2);
                    wantAnimation = true;
                }

                pendingChange = true;
            break;
        }
        case 16:{
            GestureEvent event1 = event;
            
            setSelectedIndex(-1);

            int count = getContentSize();
            int speed = horizontal ? event1.getFlickSpeedX() : event1.getFlickSpeedY();
            // Example: a speed of -5000 with the default cap becomes -3000.
            if (maxFlickSpeed > 0 && Math.abs(speed) > maxFlickSpeed) {
                speed = maxFlickSpeed * (speed < 0 ? -1 : 1);
            }


            // auto-continue with stepping
            float dt = Math.abs((float)speed / flickScale);
            float distance = (speed * dt) / 2;
            int duration = (int)(1000 * dt);
            int startOffset = scrollOffset;
            int endOffset = startOffset - (int)distance;

            // When the end lies past an edge, it is pulled to the edge and the time cut by the
            // overshoot share: distance 750, duration 1000 and overshoot 250 give 667 ms with type
            // 4.
            int diff = clampScroll(endOffset, 0);
            int dir = 3;
            if (diff != 0) {
                // shorten the animation to when it is likely to hit an edge
                duration = (int) (duration - Math.abs(diff) * duration / Math.abs(distance));
                endOffset -= diff;
                dir = 4;
            }

            // Type 3 uses the fast curve with this computed duration, since create only fills in a
            // default for -1.
            startAnimation(startOffset, endOffset, dir, duration);
            pendingChange = true;
            break;
        }
        }
        
        
        return pendingChange;
    }


    /*
     * Finds the item index at the given offset.
     */
    private final int findIndexAt(int offsetP, int offsetDS) {
        // offsetDS 0 picks the nearer neighbour, negative the preceding item, positive steps
        // forward by offsetDS from an exact hit.
        int offset = offsetP;
        int count = model.size();
        int index = model.findIndex(offset);
        // -1 from findIndex is not decoded like other negatives; it maps to the last item when
        // scrolled forward and to the first otherwise.
        if (index == -1) {
            // below first item
            if (scrollOffset > 0) {
                index = count - 1;
            } else {
                index = 0;
            }
        } else {
            // Values below -1 are decoded as -(index+1), the item after the offset; -2 yields item
            // 1.
            if (index < -1) {
                // set to (first) item following offset
                index = -(index + 1);

                if (offsetDS == 0) {
                    // choose the nearer of the two neighbouring items
                    int nearRightIndex = index;
                    int nearLeftIndex = nearRightIndex - 1;
                // Example: item 0 at 0 with size 100, item 1 at 120, offset 105: offsetL 100 and
                // offsetR 120 give distances 5 and 15, so item 0 is chosen.
                int offsetL = model.getOffset(nearLeftIndex) + getItemSizeAt(nearLeftIndex);
                int offsetR = model.getOffset(nearRightIndex);
                int diffR = Math.abs(offset - offsetR);

                int diffL = Math.abs(offset - offsetL);
                    if (diffL < diffR) {
                        index = nearLeftIndex;
                    }
                } else if (offsetDS < 0) {
                    index--;
                }
            } else {
                index += offsetDS;
            }
        }

        // clamp to valid item range
        index = (index < 0) ? 0 : ((index >= count) ? count - 1 : index);

        return index;
    }


    /*
     * Checks if the offset exceeds the min/max offset plus the given tolerance and returns the delta over that point, else 0.
     */ 
    private int clampScroll(int offset, int limit) {
        // Returns the signed overshoot: negative before the start, positive past the end, 0 inside
        // the allowed range widened by limit.
        boolean cycling = circular;
        int diff = 0;
        if (offset < 0) {
            if (offset < -limit) {
                // For circular horizontal lists the lower bound is where the first item is
                // centered: width 240, first item 100 and limit 0 give -70, so offset -90 returns
                // -20.
                if (cycling && horizontal) {
                    // limit is the position where the first item is centered
                    int pos = (super.bounds.width - getItemSizeAt(0)) / 2 + limit;
                    diff = -1 * pos;
                    if (offset < diff) {
                        diff = offset - diff;
                    } else {
                        diff = 0;
                    }
                } else {
                    diff = offset + limit;
                }
            }
        } else {
            int count = getContentSize();
            int visible = getViewSize();
            // Content shorter than the view, outside circular horizontal mode, is held at the
            // start: content 300, view 400, limit 0 and offset 30 return 30.
            if (count > visible || (cycling && horizontal)) {	
                // Example: content 1000, view 400, limit 0 and offset 700 return 700 + 400 - 1000
                // = 100.
                if (offset + visible > count + limit) { 
                    
                    if (cycling && horizontal) {
                        // limit is the position where the last item is centered
                        Component ay = null;

                        ay = model.getItem(model.size() - 1);

                        // The upper bound lets the last item reach the view's center: content end
                        // plus half the space left beside that item plus limit.
                        int pos = (super.bounds.width - getItemSize(ay)) / 2 + limit;
                        if (offset + visible > count + pos) {
                            diff = offset + visible - count - pos;
                        } else {
                            diff = 0;
                        }
                    } else {
                        diff = offset + visible - count - limit;
                    }
                }
            } else if (offset > limit) {
                diff = offset - limit;
            }
        }
	
        return diff;
    }

    /*
     * Scrolls to indicated item via animation.
     */
    public final void scrollToIndex(int index) {
        // Targets the item's start offset kept inside the content range and animates there with
        // type 1, the default curve for 600 ms.
        int offset = model.getOffset(index);
        int diff = clampScroll(offset, 0);
        animateScroll(scrollOffset, offset - diff, 1);
    }

    /*
     * Jumps to indicated item without animation.
     */
    public final void jumpToIndex(int index) {
        // Same target as scrollToIndex, applied at once and reported to the ViewListener.
        int offset = model.getOffset(index);
        int diff = clampScroll(offset, 0);
        setScrollOffset(offset - diff);
        notifyChanged();
    }

    public final void showItem(int index, boolean animate) {
        showItemAligned(index, animate, false);
    }
    		
    /**
     * A negative index shows item 0 with transition type 0 instead of 1; an empty model does
     * nothing.
     */
    void showItemAligned(int index, boolean animate, boolean offsetByItemSize) {
        int count = model.size();
        if (count <= 0) return;
        int offsetDiff = 0;
        int style = 1;
        if (index < 0) {
            index = 0;
            style = 0;
        }
        int offset = model.getOffset(index); //absolute offset
        int totalSize = getContentSize();
                Component ay = null;
                ay = model.getItem(index);
                boolean visible = false;
            int size = 0;
            int viewSize = 0;

                if (horizontal) {
                    viewSize = super.bounds.width;
                    size = ay.getWidth2();
                } else {
                    viewSize = super.bounds.height;
                    size = ay.getHeight2();
                }

                // Flush mode moves as little as possible: view 400 at offset 0 and an item at 450
                // of size 100 give offset 150, putting the item's end on the view's end.
                if (offsetByItemSize) {
                    // align flush with view edge, check if we need to move at all to show it
                    int viewEndOffset = scrollOffset + viewSize;
                    int itemEndOffset = offset + size;
                    if (offset >= scrollOffset && itemEndOffset <= viewEndOffset) {
                        // already in view
                        visible = true;
                    } else if (offset < scrollOffset) {
                        // before current visible area, align start of item with edge of view
                        offsetDiff = offset;
                    } else if (itemEndOffset > viewEndOffset) {
                        // after current visible area, align end of item with edge of view
                        offsetDiff = offset - (viewSize - size);
                    }
                } else {
                    // center item in view
                    offsetDiff = offset - ((viewSize - size + 1) / 2);
                }


                // Targets are kept within 0 to total size minus view size, except on circular
                // horizontal lists, which may scroll past the edges to center end items.
                if (!visible && (!horizontal || !circular)) {
                    // adjust if target would be outside view area
                    if (offsetDiff < 0) {
                        offsetDiff = 0;
                    } else if (offsetDiff > totalSize - viewSize) {
                        offsetDiff = totalSize - viewSize;
                    }
                }
            
            offset = offsetDiff;
        // Returns without recording lastRequestedIndex when the offset is already right.
        if (scrollOffset == offset) {
            return;
        }
        
            if (!visible && animate) { 
                animateScroll(scrollOffset, offset, style);
            } else if (!visible) {
                setScrollOffset(offset);
                notifyChanged();
            }
        lastRequestedIndex = index;
    }



    /*
     * Stops the running animation.
     */ 
    private void cancelAnimation() {
        // Stopping and dropping the reference keeps onEvent from applying a transition that is no
        // longer current.
        if (animation != null) {
            animation.stopAnimation();
            animation = null;
        }
    }
    
    /*
     * Supports motion pattern types
     */
    public final Transition create(int startX, int startY, int endX, int endY, int type, int duration) {
        // Types: 0 wave sized to the width for 600 ms, 1 default curve 600 ms, 2 wave 200 ms, 3
        // fast curve 1000 ms, 4 wave sized to the distance, 5 no curve, 6 constant speed; a
        // duration of -1 asks for the default.
        Interpolator motion = null;
        switch (type) {
            case 0: {
                int dim = super.bounds.width;
                motion = new WaveInterpolator(dim, super.bounds.width / 10);
                if (duration == -1) duration = 600;
                break;
            }
            case 1:
                motion = LookupCurve.createDefault();
                if (duration == -1) duration = 600;
                break;
            case 2:
                motion = new WaveInterpolator();
                if (duration == -1) duration = 200;
                break;
            case 3:
                motion = LookupCurve.createFast();
                if (duration == -1) duration = 1000; 
                break;
            case 4: {
                // Only one axis carries the offset, so the distance comes from y on vertical lists
                // and from x on horizontal ones.
                int dim = java.lang.Math.abs(startY - endY);
                if (dim == 0) {
                    dim = java.lang.Math.abs(startX - endX);
                }
                motion = new WaveInterpolator(dim, overScrollLimit);
                // Edge-bounded flicks run at least 200 ms even when the shortened time is smaller.
                if (duration < 200) duration = 200;
                break;
            }
            case 5:
                motion = null;
                break;
            case 6:
                // moving transition
                int pos = horizontal ? startX : startY;
                int pps = getAnimator().getPixelsPerSecond();
                boolean forward = horizontal ? endX > startX : endY > startY;
                int direction = forward ? 1 : -1;
                return new Transition(pos, pps, direction);
            default:
                return null;
        }
        cancelAnimation();
        return new Transition(startX, startY, duration, endX, endY, motion, getAnimator());
    }
    

    private void animateScroll(int startOffset, int endOffset, int dir) {
        startAnimation(startOffset, endOffset, dir, -1);
    }

    private void startAnimation(int startOffset, int endOffset, int dir, int duration) {
        // Equal endpoints need no transition, except type 6, which moves by speed rather than
        // towards an endpoint.
        if (startOffset == endOffset && dir != 6) {
            return;
        }
        // Without a factory the target is applied at once; type 6 has no target to apply and is
        // dropped.
        if (animationFactory == null) {
            if (dir != 6) {
                    setScrollOffset(endOffset);
                notifyChanged();
            }
            return;
        }

        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;

        // The offset goes on the list axis and the other coordinate stays 0, matching what
        // applyAnimationTarget reads back.
        boolean horiz = horizontal;
        if (horiz) {
            startX = startOffset;
            endX = endOffset;
        } else {
            startY = startOffset;
            endY = endOffset;
        }
        
        // cancel running animation before creating a new one
        cancelAnimation();
        animation = animationFactory.create(startX, startY, endX, endY, dir, duration);
        if (animation != null) {
           // The type is stored in the tag so onEvent can recognise type 5 completions.
           animation.tag = new Integer(dir);
           animation.listener = this;
            getAnimator().addAnimation(animation);
        }
    }

    public final void notifyChanged() {
        ViewListener vl;
        if ((vl = listener) != null) vl.notifyChanged();
    }

    /**
     * Only events from the current transition move the offset and clear it; every event is still
     * forwarded to the ViewListener.
     */
    public final void onEvent(Animation anim) {
        if (anim == animation) {
            applyAnimationTarget();
            int arg = getAnimationTag(anim, -1); 
            
            // A type 5 transition selects the first item if it ended at offset 0, otherwise the
            // last item.
            if (arg == 5) {
                // update index
                 if (scrollOffset == 0) {
                     setSelectedIndex(0);
                 } else {
                     setSelectedIndex(model.size() - 1);
                 }
             }

            animation = null;
        }
        ViewListener vl;
        if ((vl = listener) != null) vl.onEvent(anim);
    }

    private static final int getAnimationTag(Animation anim, int i) {
        // Returns -1 whenever the tag is not an Integer.
        java.lang.Integer argument = null; if (anim.tag instanceof Integer) argument = (Integer)anim.tag;
        if (argument == null) return -1;
        int arg = argument;
        return arg;
    }



    /*
     * Gets the width/height of the view area depending on horizontal or vertical alignment.
     * @return the pixel size
     */
    private int getViewSize() {
        return horizontal ? super.bounds.width : super.bounds.height;
    }


    /**
     * Reads the coordinate of the list axis from the transition and applies it through
     * setScrollOffset, so the scroll listener sees each animated step.
     */
    private final void applyAnimationTarget() {

    if (animation != null) {
            setScrollOffset(horizontal ? animation.getCurrentX() : animation.getCurrentY());
        }
    }


    // paint all items which are visible in the current view area, the view area is defined by
    // scrollOffset and getViewSize()
    private void paintItems(Graphics g, boolean reTry) 
    {
    try {
        // The background is filled first, even when no item ends up drawn.
        fillBackground(g);

        if (animation != null) {
            applyAnimationTarget();
        }

        boolean center = centered;
        int xShift = 0;
        int yShift = 0;

        // Looks up the item at the view's start edge in content coordinates.
        int index = model.findIndex(toScrolledCoord(0, 0));
        int count = model.size();
        if (index < 0) {
            // -1 with a positive offset means the view is past the content, and an insertion point
            // at or past the end means the same; nothing is drawn then.
            if (index == -1 && scrollOffset > 0) {
                return;
            }
            index = -(index + 1);
            if (index >= count) {
                return;
            }
        } else if (animation == null && index >= count) {
            index = count - 1;
            showItemAligned(index, false, false);
        }
        model.getItem(index);
        int offset = model.getOffset(index);

        // The starting translation is kept so each item's shift is computed absolutely: with
        // translation 0, scroll 120 and item offset 200, the item lands at x 80.
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();

        int firstIndex = index;
        int start = scrollOffset;
        int end = start + getViewSize();

        // clipRect intersects with the current clip, so without restoring this saved state before
        // each item every clip would shrink into the previous item's.
        GraphicsState state = new GraphicsState();
        state.save(g);

        CachedImage slots[] = this.slots;
        int cacheIdx = 0;
        if (slots != null) {
                if (this.firstVisibleIndex < 0) {
                    cacheIdx = 0;
                } else {
                    // Moves the starting slot by how far the first index moved, modulo the pool:
                    // with 12 slots and rotation 3, moving from first index 5 to 7 gives slot 5,
                    // and moving from 5 to 2 with rotation 1 gives slot 10.
                    cacheIdx = ((firstIndex - this.firstVisibleIndex) % slots.length) + slotRotation;
                    cacheIdx = cacheIdx % (slots.length);
                    cacheIdx = cacheIdx < 0 ? slots.length + cacheIdx : cacheIdx;
            }
           slotRotation = cacheIdx;
        }


        while (index < model.size()) {
            Component itemAtIndex = model.getItem(index);
            int width_end = itemAtIndex.getWidth2();
            int height = itemAtIndex.getHeight2();
            offset = model.getOffset(index);
            // Drawing stops at the first item starting at or past the view end, so only
            // overlapping items are touched.
            if (offset >= end) {
                    break;
                }
            
                // notify items that become visible
                if (!itemAtIndex.isVisible()) {
                    itemAtIndex.setVisible(true);
                }

                    if (clipping) {
                        state.restore(g); // reset the clip to the original
                    }
                
                if (horizontal) {
                    xShift = translateX - start + offset - g.getTranslateX();
                    yShift = translateY - g.getTranslateY();
                    if (center) {
                        yShift += (super.bounds.height - height) / 2;
                    }
                    g.translate(xShift, yShift);
                    itemAtIndex.setPosition(xShift, yShift);
                    if (clipping) {
                        // A partly scrolled-off item is clipped to its visible part: offset 100,
                        // width 80 and start 120 give a clip from x 20 with width 60.
                        if (offset < start) {
                            int diff = start - offset;
                            g.clipRect(diff, 0, width_end - diff, height);
                        } else if (offset + width_end > end) {
                            g.clipRect(0, 0, width_end - (offset + width_end - end), height);
                        } else {
                            g.clipRect(0, 0, width_end, height);
                        }
                    }
                } else {
                    int oz = offset;
                    xShift = translateX - g.getTranslateX();
                    yShift = translateY - start + oz - g.getTranslateY();
                    if (center) {
                        xShift += (super.bounds.width - width_end) / 2;
                    }
                    g.translate(xShift, yShift);
                    itemAtIndex.setPosition(xShift, yShift);

                    if (clipping) {
                        if (oz < start) {
                            int diff = start - oz;
                            g.clipRect(0, diff, width_end, height - diff);
                        } else if (oz + height > end) {
                            g.clipRect(0, 0, width_end, height - (oz + height - end));
                        } else {
                            g.clipRect(0, 0, width_end, height);
                        }
                    }
                }
                    
                // A slot already holding this index keeps its image unless it has no component;
                // otherwise it is configured for this item before use.
                if (slots != null) {
                        CachedImage cachedImg = slots[cacheIdx];
                            if (cachedImg.index == index) {
                                if (cachedImg.bounds == null) {
                                    cachedImg.configure(index, itemAtIndex, slotsLoaded);
                                }
                            } else {
                                cachedImg.configure(index, itemAtIndex, slotsLoaded);
                            }

                        // Visible slots are drawn from their cached image; otherwise the item
                        // paints itself, and the next item takes the next slot, wrapping at the
                        // pool end.
                        if (cachedImg.isVisible()) {
                            g.drawImage(cachedImg.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        } else {
                            itemAtIndex.paint(g);
                        }
                        cacheIdx++;
                        if (cacheIdx >= slots.length) {
                            cacheIdx = 0;
                        }
                } else if (itemAtIndex instanceof Visual && ((Visual) itemAtIndex).isReady()) {
                    ((Visual) itemAtIndex).onShow();
                } else {
                    itemAtIndex.paint(g);
                }
                index++;
            }
         // When no item was drawn, lastIndex is firstIndex minus 1.
         int lastIndex = index - 1;

        // An unchanged range needs no visibility updates.
        if (firstVisibleIndex == firstIndex && lastVisibleIndex == lastIndex) {
            return;
        }

        // hide items that are no longer displayed
        if (firstVisibleIndex >= 0) {
            int count2 = model.size();
                if (firstVisibleIndex < count2) {
                    if (lastVisibleIndex >= count2) {
                        // adapt last index to the actual size (size can shrink)
                        lastVisibleIndex = count2 - 1;
                    }
                    for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                        if (i >= firstIndex && i <= lastIndex) continue;
                        Component ay = model.getItem(i);
                        ay.setVisible(false);
                    }
                }
        }
        firstVisibleIndex = firstIndex;
        lastVisibleIndex = lastIndex;
    } catch (Exception ex) {
        // if paint fails retry once
        if (reTry) {
            // A failed paint is retried once, from the translation and clip paint saved. A second
            // failure is swallowed, leaving whatever was drawn.
            reTry = false;
            graphicsState.restore(g);
            try {
                paintItems(g, reTry);
            } catch (Exception ex2) {
            }
        }
    }
    
    }


    public final void paint(Graphics g) 
    {
        // The state is kept in a field so a failed paint can be retried from it and the caller's
        // translation and clip come back afterwards.
        graphicsState.save(g);

        paintItems(g, true);

        graphicsState.restore(g);
    }


    /**
     * One animator serves every transition of the list until refresh discards it.
     */
    private FrameAnimator getAnimator() {
        if (animator == null) {
            animator = new FrameAnimator(null);
            
        }
        return animator;
    }

    private int getItemSize(Component element) {
        return horizontal ? element.getWidth2() : element.getHeight2();
    }

    private int getItemSizeAt(int index) {
        // Returns -1 for a negative index or a missing item.
        if (index < 0) return -1;
        Component ay = model.getItem(index);
        if (ay == null) { 
            return -1;
        }
        return getItemSize(ay);
    }


    /**
     * Keys are never consumed; the result is always false.
     */
    public final boolean handleKey(int code, int pressType, int modifiers) {
        model.size();
        return false;
    }


   public final void setFocused(boolean locked) {
        // Stored first because setSelectedIndex ignores non-negative indices while unlocked under
        // flag 1, which is set by default.
        selectionLocked = locked;
        if (!locked && hasSelectionFlag(1)) {
            // select none
            setSelectedIndex(-1);
        } else if (locked) {
            // select first item
            selectNextVisible();
        }
    }

    public final boolean isFocusable() {
        return true;
    }    

    // selects the first focusable item starting at the first visible one
    private final void selectNextVisible() {
        // Starts at the first item drawn by the last paint; if no focusable item is found the
        // index is -1 and the selection is cleared.
        int index = firstVisibleIndex >= 0 ? firstVisibleIndex : 0;
        index = findSelectable(index, 1);

        setSelectedIndex(index);
    }

    void setSelectedIndex(int index) {
        boolean hasIndex = index >= 0;
        // A non-negative index outside the model throws IllegalArgumentException; -1 means clear
        // the selection.
        if (hasIndex && (index < 0 || index >= model.size())) {
            throw new IllegalArgumentException();
        }
        if (hasIndex && hasSelectionFlag(1) && !selectionLocked) {
            return;
        }

        // The old item is unfocused only when the selection really changes.
        if (selectedIndex != index && selectedIndex >= 0) {
            setItemSelected(selectedIndex, false);
        }

        // prevent double select of same index
        if (index == selectedIndex && hasIndex) {
            return;
        }
        lastSelectedIndex = selectedIndex;

        // select new
        if (hasIndex) {
            setItemSelected(index, true);
            selectedIndex = index;
            // Circular lists center the new item; other lists scroll it just into view.
            showItemAligned(index, animateSelection, !circular);
        } else {
            selectedIndex = -1;
        } 


    }

    private void setItemSelected(int index, boolean selected) {
        // Assumes the item is a Focusable; any other item type throws ClassCastException.
        Focusable item = (Focusable)model.getItem(index);
        item.setFocused(selected);

        // drop the cached image since the item changes its appearance
        cancelSlot(index);

    }

    private boolean hasSelectionFlag(int flag) {
        // True only when every bit of flag is set; the default flags 1 enable only the unlocked
        // guard.
        return (selectionFlags & flag) == flag;
    }

    private int findSelectable(int index, int inc) {
        index = scanSelectable(index, inc);
        // With flag 2 a failed search restarts from the far end in the same direction; for
        // increment 1 that rescans from item 0.
        if (index == -1 && hasSelectionFlag(2)) {
            // wrap around
            if (inc == -1) {
                index = scanSelectable(model.size() - 1, inc);
            } else if (inc == 1) {
                index = scanSelectable(0, inc);
            }
        }
        return index;
    }

    // scans the model for any selectable items starting from index (inclusive)

    private int scanSelectable(int index, int inc) {
        // Returns the first index from the start, stepping by inc, whose item is Focusable and
        // reports itself focusable; -1 for a start outside the model or no match.
        int size = model.size();	
        if (index < 0 || index >= size) return -1;
        for (int i = index; i < size && i >= 0; i += inc) {
            Component ay = model.getItem(i);
            if (ay instanceof Focusable && ((Focusable)ay).isFocusable()) {
                return i;
            }
        }
        return -1;
    }

    static boolean acceptsEvent(ScrollList list, GestureEvent ev) {
        // True when any bit of the event type is in the extra mask.
        if ((list.extraEventMask & ev.getType()) > 0) return true;
        return false;
    }

    static GestureDispatcher getSelectionHandler(ScrollList list) {
        return list.selectionHandler;
    }

    static boolean hasPendingSelection(ScrollList list) {
        return false;
    }
    
    static int getContentSizeOf(ScrollList list) {
        return list.getContentSize();
    }

    static ListModel getModel(ScrollList list) {
        return list.model;
    }

    static int findIndexOf(ScrollList list, int coord, int i) {
        // Resolves a content coordinate to the nearest item through findIndexAt with offsetDS 0.
        return list.findIndexAt(coord, 0);
    }

    static boolean isCyclic(ScrollList list) {
        return false;
    }

    static int computeAlignedOffset(ScrollList list, int x, int y, int index, Component ay) {
        ay = list.model.getItem(index);

        // Works on the cross-axis coordinate: y for horizontal lists, x for vertical ones.
        x = list.horizontal ? y : x;
        int ith = list.horizontal ? ay.getHeight2() : ay.getWidth2();
        int vms = list.horizontal ? list.bounds.height : list.bounds.width;
        if (list.centered) {
            x -= (vms - ith) / 2;
        }
        // Example on a centered horizontal list: height 100 and item height 40 turn y 50 into 20;
        // y 90 becomes 60, which is not below 40 and is returned as -60.
        x = (x >= ith ? -x : x);
        return x;
    }

    static boolean isHorizontal(ScrollList list) {
        return list.horizontal;
    }

    public static boolean isLayoutReady(ScrollList list) {
        // True once setupSlots has run.
        return list.layoutReady;
    }

}
