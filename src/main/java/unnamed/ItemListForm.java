/*
 * Scrollable list of keyword feed sources, each shown as an ItemCell that expands on tap. build
 * creates the first cells itself and hands the rest to an ItemLoader thread. The cells and the
 * loader reach this form's private state through the static accessors, and the loader appends
 * under lock and the list's monitor. Taps arrive through dispatch, and selectItem keeps one cell
 * expanded by toggling cells and shifting the offsets of the rows after them.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class ItemListForm extends GestureCanvas implements GestureDispatcher {
    
    public Command backCommand;
    private ScrollList scroller;
    private ListModel itemList;
    private ItemCell selectedItem;
    private int selectedIndex = -1;
    private boolean active=true;
    private ItemLoader loader;
    /**
     * Guards the nulling of scroller and itemList in refresh against the loader thread, which
     * checks itemList under this lock before each append.
     */
    private Object lock;
    
    public ItemListForm() {
        super(false);
        loader = new ItemLoader(this);
        lock = new Object();
    }
    
    public final void build() {
        backCommand = new Command("", Command.BACK, 1);
        addCommand(backCommand);
        enableGestures();
        getRoot().setSize(FeedManager.getInstance().getScreenWidth(), FeedManager.getInstance().getScreenHeight());
        getRoot().setColor(Theme.getInstance().backgroundColor);
        int h = Theme.getInstance().getItemHeight();
        itemList = new ListModel( h, 0);
        scroller = new ScrollList(2, itemList, this);
        scroller.setSize(getRoot().bounds.width, getRoot().bounds.height);
        scroller.disableCycling(false);
        scroller.setSelectionHandler(this, 1);
        scroller.setupSlots(12, true, false);
        scroller.setVisible(true);
        scroller.setSelectionHandler(this, 49153);
        Vector itemElements = FeedManager.getInstance().getKeywordSources();
        if (itemElements != null && itemElements.size() != 0) {
            FeedSource[] items = new FeedSource[itemElements.size()];
            itemElements.copyInto(items);
            // Cells 0 to 5 are built here. With more than six items the loader takes over at index
            // 6 and the loop stops, so 10 items give 6 cells now and 4 from the thread, while
            // exactly 6 items are all built here.
            for (int i = 0; i < items.length; i++) {
                itemList.append(new ItemCell(this, getRoot().bounds.width, Theme.getInstance().getItemHeight(), items[i]));
                // the rest is added by the background loader
                if ((i == 5)&&(items.length > 6)) {
                    loader.startLoading(6, items);
                    break;
                }
            }
        }
        getRoot().addChild(scroller);
        notifyChanged();
    }
    
    /**
     * A child that handles the gesture itself takes precedence. Otherwise a tap selects the cell
     * in that slot, and other gestures are left unhandled. The cast expects every tapped source to
     * be an ItemCell.
     */
    public final boolean dispatch (int slot, Component source, int x, int y, GestureEvent event) {
        if ((source instanceof GestureHandler) && ((GestureHandler)source).handleGesture(x, y, event))
            return true;
        if (event.getType() == GestureInteractiveZone.GESTURE_TAP) {
            selectItem(slot, (ItemCell)source);
            return true;
        }
        return false;
    }
    
    /**
     * Collapses a previously expanded cell other than the tapped one, then toggles the tapped
     * cell. It becomes the selection only if it ends up expanded, so tapping the expanded cell
     * again collapses it and leaves nothing selected.
     */
    private void selectItem(int index, ItemCell item) {
        if (selectedItem != null && selectedItem != item) {
            relayoutItem(selectedIndex, selectedItem);
        }
        selectedIndex = -1;
        selectedItem = null;
        relayoutItem(index, item);
        if (ItemCell.isExpanded(item)) {
            selectedItem = item;
            selectedIndex = index;
        }
        scroller.setSelectedIndex(index);
        notifyChanged();
    }
    /**
     * Shifts the later rows by the cell's height change, e.g. a 60-pixel cell growing to 110 moves
     * every row after it down by 50.
     */
    private void relayoutItem (int index, ItemCell item) {
        int oldHeight = item.bounds.height;
        item.toggleExpanded();
        int newHeight = item.bounds.height;
        itemList.shiftOffsetsAfter(index, newHeight - oldHeight);
        scroller.cancelSlot(index);
    }
    /**
     * Gestures are enabled again whenever the canvas size changes.
     */
    protected final void sizeChanged(int w,int h) {
        enableGestures();
    }
    
    public final void refresh() {
        // Clearing active first makes the loader return at its next check.
        active=false;
        super.refresh();
        if(scroller != null) {
            scroller.refresh();
            scroller.resetSelection((GestureDispatcher)null);
        }
        if(selectedItem != null)
            selectedItem.refresh();
        // The selected cell also sits in itemList, so it is refreshed both above and in this loop.
        if(scroller != null && itemList != null)
            for(int i=0;i<itemList.size();++i)
                if(itemList.getItem(i) instanceof ItemCell)
                    ((ItemCell)itemList.getItem(i)).refresh();
        // Nulling these under lock means the loader either finishes its current append first or
        // finds a null list and returns.
        synchronized(lock) {
            scroller=null;
            itemList=null;
        }
        selectedItem=null;
        backCommand=null;
        loader=null;
        lock=null;
        // Clears the shared image cache, including the avatars ItemCell cached, and the keyword
        // source list this form was built from.
        ScreenImages.getInstance().clear();
        FeedManager.getInstance().setKeywordSources(null);
    }
    
    // accessors used by ItemCell and ItemLoader
    static Object getLock(ItemListForm form) {
        return form.lock;
    }
    
    static ListModel getItemList(ItemListForm form) {
        return form.itemList;
    }
    
    static boolean isActive(ItemListForm form) {
        return form.active;
    }
    
    static int getSelectedIndex(ItemListForm form) {
        return form.selectedIndex;
    }
    
    static ItemCell getSelectedItem(ItemListForm form) {
        return form.selectedItem;
    }
    
    static void selectItem(ItemListForm form, int index, ItemCell item) {
        form.selectItem(index, item);
    }
}
