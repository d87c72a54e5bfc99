/*
 * Shows a scrolling list of feed sources for one category, or the trending sources when the id is
 * -2, with each source drawn as an expandable row that has a subscribe button. build fills the
 * list. It creates the first six rows at once and hands the rest to a FeedRowLoader thread. Taps
 * go through dispatch to selectItem, which collapses the previously expanded row, toggles the
 * tapped one and shifts the rows below by the change in height. refresh clears the active flag and
 * nulls the list so the loader stops, then releases the rows.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Feed list screen displaying feeds filtered by category.
 * Uses FeedItemRow for each item (gesture-based expand/collapse with subscribe).
 */
public final class CategoryFeedsForm extends GestureCanvas implements GestureDispatcher {

    public Command backCommand;
    private ScrollList itemList;
    private ListModel items;
    /**
     * Row that is currently expanded, paired with its list index in selectedIndex; they hold null
     * and -1 when no row is expanded.
     */
    private FeedItemRow selectedItem;
    private int selectedIndex = -1;
    /**
     * Cleared by refresh; FeedRowLoader stops appending once it reads false here.
     */
    private boolean active = true;
    private FeedRowLoader loader = new FeedRowLoader(this);

    public CategoryFeedsForm() {
        super(false);
    }

    public final void build(int categoryId) {
        // Command type 2 is the MIDP BACK type.
        backCommand = new Command("", 2, 1);
        addCommand(backCommand);
        enableGestures();
        getRoot().setSize(FeedManager.getInstance().getScreenWidth(), FeedManager.getInstance().getScreenHeight());
        getRoot().setColor(Theme.getInstance().backgroundColor);
        // The same height is given to every FeedItemRow, both the rows built here and the ones
        // FeedRowLoader builds.
        int rowHeight = Theme.getInstance().getItemHeight();
        items = new ListModel(rowHeight, 0);
        itemList = new ScrollList(2, items, this);
        itemList.setSize(getRoot().bounds.width, getRoot().bounds.height);
        itemList.setFocused(false);
        itemList.setSelectionHandler(this, 1);
        itemList.setupSlots(12, true, false);
        itemList.setVisible(true);
        itemList.setSelectionHandler(this, 49153);
        FeedSource[] feeds = null;
        Vector feedsVec;
        // -2 selects the trending sources instead of a category lookup.
        if (categoryId == -2) {
            feedsVec = FeedManager.getInstance().getTrendingSources();
        } else {
            feedsVec = FeedManager.getInstance().getItemsFor(categoryId);
        }
        // A null or empty result leaves the list empty, but the list is still attached to the root
        // below.
        if (feedsVec != null && feedsVec.size() != 0) {
            feeds = new FeedSource[feedsVec.size()];
            feedsVec.copyInto(feeds);
            for (int i = 0; i < feeds.length; i++) {
                FeedItemRow item = new FeedItemRow(this, getRoot().bounds.width, rowHeight, feeds[i]);
                items.append(item);
                // Rows 0 to 5 are built here. With more than six sources, the loader builds the
                // rest from index 6 on its own thread and this loop stops. For example, with 10
                // sources rows 0–5 come from here and rows 6–9 from the loader; with exactly 6 the
                // loop simply ends.
                if (i == 5 && feeds.length > 6) {
                    loader.start(6, feeds);
                    break;
                }
            }
        }
        getRoot().addChild(itemList);
        notifyChanged();
    }

    /**
     * The row gets the first chance at the gesture. Only if it does not consume the gesture does
     * an event of type 1 toggle the row; returns true when the event was used.
     */
    public final boolean dispatch(int index, Component item, int x, int y, GestureEvent event) {
        if (item instanceof GestureHandler && ((GestureHandler) item).handleGesture(x, y, event)) {
            return true;
        }
        if (event.getType() == 1) {
            selectItem(index, (FeedItemRow) item);
            return true;
        }
        return false;
    }

    /**
     * Collapses the other expanded row, then toggles this one. The selection fields are set only
     * if this row ended up expanded, so tapping the expanded row again leaves nothing selected.
     */
    private void selectItem(int index, FeedItemRow item) {
        if (selectedItem != null && selectedItem != item) {
            deselectItem(selectedIndex, selectedItem);
        }
        selectedIndex = -1;
        selectedItem = null;
        deselectItem(index, item);
        if (FeedItemRow.isExpanded(item)) {
            selectedItem = item;
            selectedIndex = index;
        }
        itemList.setSelectedIndex(index);
        notifyChanged();
    }

    /**
     * Despite its name, this toggles the row in either direction. The height change is pushed to
     * the rows after index so their offsets stay in step; a row growing from 60 to 110 moves every
     * following row down by 50.
     */
    private void deselectItem(int index, FeedItemRow item) {
        int heightBefore = item.bounds.height;
        item.toggleExpanded();
        int heightAfter = item.bounds.height;
        items.shiftOffsetsAfter(index, heightAfter - heightBefore);
        itemList.cancelSlot(index);
    }

    protected final void sizeChanged(int width, int height) {
        enableGestures();
    }

    /**
     * active goes false before the list is nulled, so FeedRowLoader stops on either check. Every
     * row is refreshed and then all references are dropped.
     */
    public final void refresh() {
        active = false;
        super.refresh();
        if (itemList != null) {
            itemList.refresh();
            itemList.resetSelection(null);
        }
        if (selectedItem != null) {
            selectedItem.refresh();
        }
        if (itemList != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.getItem(i) instanceof WidgetContainer) {
                    ((WidgetContainer) items.getItem(i)).refresh();
                }
            }
        }
        itemList = null;
        items = null;
        if (selectedItem != null) {
            selectedItem.refresh();
            selectedItem = null;
        }
        backCommand = null;
    }

    /**
     * Package-level accessors: FeedRowLoader reads the list and active flag through them, and
     * FeedItemRow uses the selection getters and selectItem.
     */
    static ListModel getItems(CategoryFeedsForm screen) {
        return screen.items;
    }

    static boolean isActive(CategoryFeedsForm screen) {
        return screen.active;
    }

    static int getSelectedIndex(CategoryFeedsForm screen) {
        return screen.selectedIndex;
    }

    static FeedItemRow getSelectedItem(CategoryFeedsForm screen) {
        return screen.selectedItem;
    }

    static void selectItem(CategoryFeedsForm screen, int index, FeedItemRow item) {
        screen.selectItem(index, item);
    }
}
