/*
 * Keeps an ordered list of components along one axis and answers offset queries for them. append,
 * insert and removeItem update the offsets vector and shift the later entries, so a lookup never
 * has to add up sizes. findIndex pairs a one-entry cache with a binary search over those offsets.
 * parseCommonMessage is a separate static decoder for a small nested message.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;
import java.util.Vector;

/**
 * Items along one axis, with each start offset cached in a parallel vector. offsets[i] is the sum
 * of the earlier item sizes, each followed by the gap. Every edit must keep both
 * vectors the same length.
 */
public class ListModel {

    public Component getItem(int idx) {
        return (Component) items.elementAt(idx);
    }

    public int size() {
        return items.size();
    }

    /**
     * Passing size() gives the end offset: last start + last size + gap. A larger index
     * throws.
     */
    public int getOffset(int idx) {
        int offset = 0;
        if (idx == items.size()) {
            if (idx == 0) {
                offset = 0;
            } else {
                ItemOffset prev = (ItemOffset) offsets.elementAt(idx - 1);
                offset = prev.offset + (itemSize((Component) items.elementAt(idx - 1)) + gap);
            }
        } else {
            ItemOffset current = (ItemOffset) offsets.elementAt(idx);
            offset = current.offset;
        }
        return offset;
    }

    /**
     * Returns the index whose span [start, start+size) holds the position, else -(insertion
     * point)-1. Spans leave out the gap, so a point inside a gap is a miss: sizes 10 and 10 with
     * gap 2 put item 1 at 12, and position 11 ends with l = 1 and returns -2.
     */
    public int findIndex(int offset) {
        int i = 0;

        if (size() == 0) {
            return -1;
        }

        Component item = null;
        // A cached index is reused only when it is above 0 and still in range; a stored miss is
        // negative and never passes this test.
        if ((lastIndex > 0) && (lastIndex < size())) {
            item = (Component) getItem(lastIndex);
            if ((offset >= getOffset(lastIndex)) && (offset < getOffset(lastIndex) + itemSize(item))) {
                return lastIndex;
            }
        }

        int l = 0;
        int h = size() - 1;
        int itemOffset = 0;

        while (l <= h) {
            i = l + (h - l) / 2;
            item = getItem(i);
            itemOffset = getOffset(i);

            if (offset < itemOffset) {
                h = i - 1;
            } else if (offset < itemOffset + itemSize(item)) {
                lastIndex = i;
                return i;
            } else {
                l = i + 1;
            }
        }


        // Storing the negative result makes the next call skip the cache.
        lastIndex = -l - 1;
        return lastIndex;

    }

    /**
     * Drops the trailing gap; with no items the result is -gap.
     */
    public int getTotalSize() {
        return getOffset(size()) - gap;
    }

    /**
     * An axis value of 1 makes item size the width, and any other value makes it the height.
     */
    public ListModel(int axis, int align) {
        this.focused = null;
        this.lastIndex = -1;
        this.horizontal = (axis == 1);
        this.gap = 0;
        this.items = new Vector();
        this.offsets = new Vector();
    }

    public void append(Component item) {
        item.setVisible(false);
        // The new start is the current end offset, read before the item is added.
        this.offsets.addElement(new ItemOffset(getOffset(this.items.size())));
        this.items.addElement(item);
        setItemFocus(item, true);
    }

    public void insert(Component item, int index) {
        int count = this.items.size();
        if (index > count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // An insert at the end needs no shift; an index past the end throws.
        if (index == count) {
            append(item);
            return;
        }

        item.setVisible(false);
        // The new item takes the old start at index, and every later item moves by its size plus
        // gap: with sizes 10 and 10 and gap 0, a size-5 insert at 1 gives starts 0, 10, 15.
        this.offsets.insertElementAt(new ItemOffset(getOffset(index)), index);
        this.items.insertElementAt(item, index);
        setItemFocus(item, true);
        shiftOffsets(index + 1, gap + itemSize(item));
    }

    public void removeItem(int index) {
        Component item = getItem(index);
        // The size is read before removal; afterwards index names the following item, which is
        // where the negative shift begins.
        int size = itemSize(item) + gap;
        this.items.removeElementAt(index);
        setItemFocus(item, false);
        this.offsets.removeElementAt(index);
        shiftOffsets(index, -size);
    }

    public void clear() {
        this.items.removeAllElements();
        this.offsets.removeAllElements();
        this.lastIndex = -1;
    }

    public void shiftOffsetsAfter(int index, int delta) {
        shiftOffsets(index + 1, delta);
    }

    /**
     * An item that is not in the list changes nothing.
     */
    public void shiftOffsetsAfterItem(Component item, int delta) {
        int index = this.items.indexOf(item);
        if (index != -1) {
            shiftOffsets(index + 1, delta);
        }
    }

    void shiftOffsets(int index, int delta) {
        ItemOffset offset = null;
        for (int i = index; i < this.offsets.size(); ++i) {
            offset = (ItemOffset) this.offsets.elementAt(i);
            offset.offset += delta;
        }
    }

    int itemSize(Component item) {
        if (this.horizontal) {
            return item.getWidth2();
        }
        return item.getHeight2();
    }

    void setItemFocus(Component item, boolean flag) {
    }

    public ListModel() {
    }

    Vector items;
    Vector offsets;
    int gap;
    boolean horizontal;
    Component focused;
    int lastIndex;

    /**
     * Decodes a nested element pair and returns {kind, value}. A "Common" element holding "Error"
     * yields its string, and one holding "ProtocolVersion" yields a value only when the next field
     * has type 10 and is named version or versions. Any other shape, or an IOException, ends in
     * IllegalArgumentException.
     */
    public static String[] parseCommonMessage(byte[] data, int offset, int length) {

        String[] values = null;
        try {
            DataDecoder decoder = new DataDecoder("Conv-BEB", data, 0, length);
            decoder.getStart(14);
            String openTag = decoder.getString(13);

            if (openTag.equalsIgnoreCase("Common")) {
                decoder.getStart(14);
                String nestedOpen = decoder.getString(13);

                if (nestedOpen.equalsIgnoreCase("Error")) {
                    String value = decoder.getString(10);
                    values = new String[]{"Error", value};
                } else if (nestedOpen.equalsIgnoreCase("ProtocolVersion")
                        && decoder.getType() == 10
                        && (decoder.getName().equals("version") || decoder.getName().equals("versions"))) {
                    String value = decoder.getString(10);
                    values = new String[]{"ProtocolVersion", value};
                }
            }
            decoder.getEnd(14);
            decoder.getEnd(14);
        } catch (IOException ex) {
            values = null;
        }

        if (values == null) {
            throw new IllegalArgumentException("Invalid common message");
        }
        return values;
    }
}
