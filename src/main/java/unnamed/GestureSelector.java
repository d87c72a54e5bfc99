/*
 * Maps a touch point on a ScrollList to the list item under it and routes the gesture to a
 * handler. handleEvent turns the point into a content offset, finds the item index and fills
 * index, item, startOffset, endOffset and hit. dispatchEvent then passes those fields to the
 * owner's selection handler or to the item, so handleEvent must run first for the same event.
 * scaleImage is a separate static helper that resamples an image.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

import javax.microedition.lcdui.Image;

public class GestureSelector {
    GestureDispatcher listener;
    Object data;
    int startOffset;
    int endOffset;
    int index;
    Component item;
    /**
     * True only when handleEvent found a visible item and an offset pair for it.
     */
    boolean hit;
    private ScrollList owner;
    boolean initialized;
    boolean newItem;

    private GestureSelector(ScrollList owner, byte unused) {
        this.owner = owner;
        this.reset();
    }

    void reset() {
        this.hit = false;
        this.item = null;
        this.index = -1;
        this.startOffset = -1;
        this.endOffset = -1;
        this.data = null;
        this.initialized = true;
        this.newItem = false;
        this.listener = null;
    }

    /**
     * Each call starts from cleared fields: the first call after construction or a reset finds
     * initialized true, and any later call resets because the previous one set it false.
     */
    boolean handleEvent(int x, int y, GestureEvent event) {
        if (!initialized) {
            reset();
        }
        // Only a point equal to the gesture's start point is shifted by the owner's absolute x
        // and y before conversion.
        if (x == event.getStartX() && y == event.getStartY()) {
            x -= UiUtils.getAbsoluteX(owner);
            y -= UiUtils.getAbsoluteY(owner);
        }

        int absOffset = owner.toScrolledCoord(x, y);
        // With a pending selection the offset wraps around the content size. For count 10, offset 23
        // becomes 3 and -4 becomes 6; an offset equal to count is kept.
        if (ScrollList.hasPendingSelection(owner)) {
            int count = ScrollList.getContentSizeOf(owner);
            if (absOffset > count) {
                absOffset = absOffset % count;
            } else if (absOffset < 0) {
                absOffset = absOffset + count;
            }
        }
        index = ScrollList.getModel(owner).findIndex(absOffset);
        // A miss on a type-1 event falls back to ScrollList.findIndexOf and sets newItem.
        if ((index < 0) && (event.getType() == 1)) {
            newItem = true;
            index = ScrollList.findIndexOf(owner, absOffset, 0);
        }

        if (index >= 0) {
            item = ScrollList.getModel(owner).getItem(index);
            if (!item.isVisible()) {
                reset();
                return false;
            }

            int altOffset = 0;
            // A cyclic list skips computeAlignedOffset and keeps altOffset at 0; otherwise a
            // negative aligned offset leaves hit false.
            if ((ScrollList.isCyclic(owner)) || ((altOffset = ScrollList.computeAlignedOffset(owner, x, y, index, null)) >= 0)) {
                startOffset = 0;
                endOffset = 0;
                int itemOffset = ScrollList.getModel(owner).getOffset(index);
                // A horizontal list puts the distance into the item along its axis in startOffset
                // and the aligned offset in endOffset; a vertical list swaps the two.
                if (ScrollList.isHorizontal(owner)) {
                    startOffset = absOffset - itemOffset;
                    endOffset = altOffset;
                } else {
                    endOffset = absOffset - itemOffset;
                    startOffset = altOffset;
                }
                hit = true;
            }
        }

        initialized = false;
        return hit;
    }

    GestureSelector(ScrollList owner) {
        this(owner, (byte) 0);
    }

    /**
     * The owner's selection handler wins over an item that implements GestureDispatcher; with no
     * listener set, or when the owner rejects the event, false is returned.
     */
    static boolean dispatchEvent(GestureSelector selector, GestureEvent event) {

        if (ScrollList.acceptsEvent(selector.owner, event)) {
            if (ScrollList.getSelectionHandler(selector.owner) != null) {
                selector.listener = ScrollList.getSelectionHandler(selector.owner);
            } else if (selector.item instanceof GestureDispatcher) {
                selector.listener = (GestureDispatcher) selector.item;
            }

            if (selector.listener != null) {
                return selector.listener.dispatch(selector.index, selector.item, selector.startOffset, selector.endOffset, event);
            }
        }

        return false;
    }

    public GestureSelector() {
    }

    /**
     * Nearest-neighbour resize to dstWidth by dstHeight; a zero target dimension throws
     * ArithmeticException in the step division.
     */
    public static Image scaleImage(Image src, int dstWidth, int dstHeight, int dstAlpha) {
        int sScale = 0x200;
        int aScale = dstAlpha;
        // Source step per target pixel in 1/512 units: shrinking width 100 to 50 gives 1024, so
        // target column 3 samples source column (1024*3)>>>9 = 6.
        int sW = (sScale * src.getWidth()) / dstWidth;
        int sH = (sScale * src.getHeight()) / dstHeight;
        int w = src.getWidth();
        int[] data = new int[dstWidth * dstHeight];
        int[] rgb = new int[src.getWidth() * src.getHeight()];
        src.getRGB(rgb, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        int idx = 0;
        int line = 0;

        // walks the target pixels row by row, sampling the nearest source pixel in 9-bit fixed point
        while (line < dstHeight) {
            int pixel = rgb[(sW * idx >>> 9) + (sH * line >> 9) * w];
            // Alpha is scaled by dstAlpha/255, which leaves it as it is at 0xFF; the RGB bits are
            // copied.
            data[idx + line * dstWidth] = ((pixel >>> 24) * aScale / 0xFF << 24) | (pixel & 0xFFFFFF);
            ++idx;
            if (idx == dstWidth) {
                ++line;
                idx = 0;
            }
        }


        return Image.createRGBImage(data, dstWidth, dstHeight, true);
    }
}
