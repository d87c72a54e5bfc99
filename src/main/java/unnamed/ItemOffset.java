/*
 * Mutable holder for one item's start offset, which ListModel shifts in place.
 */
package unnamed;

public class ItemOffset {

    public ItemOffset(int offset) {
        this.offset = 0;
        this.offset = offset;
    }

    private ItemOffset() {
        this.offset = 0;
    }
    int offset;
}
