/*
 * A canvas that lists trending feed sources as FeedRowItem rows in a ScrollList and keeps at most
 * one row expanded. build must run first: it creates the model and the list, adds one row per
 * source from FeedManager and attaches the list to the root. dispatch lets a GestureHandler target
 * consume a gesture first and otherwise treats a type-1 event as a tap on a row. selectRow
 * collapses the selected row, toggles the tapped one and keeps it as the selection only if it
 * ended up expanded. The static accessors let FeedRowItem reach the selection and the
 * TrendingScreen.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class TrendingFeedsForm extends GestureCanvas implements GestureDispatcher {

    private TrendingScreen feedSource;
    private ScrollList itemList;
    private ListModel itemModel;
    public Command command;
    /**
     * -1 and null together whenever no row is expanded.
     */
    private int selectedIndex = -1;
    private FeedRowItem selectedRow;

    public TrendingFeedsForm(TrendingScreen source, boolean visible) {
        super(false);
        feedSource = source;
    }

    public final boolean dispatch(int index, Component target, int x, int y, GestureEvent event) {
        if (target instanceof GestureHandler) {
            GestureHandler handler = (GestureHandler) target;
            if (handler.handleGesture(x, y, event)) {
                return true;
            }
        }
        // A tap on a row toggles its expanded state
        if (event.getType() == 1) {
            // Assumes that every tap not consumed above lands on a FeedRowItem.
            FeedRowItem row = (FeedRowItem) target;
            selectRow(index, row);
            return true;
        }
        return false;
    }

    /**
     * gestureMode holds the row's index in the model, as dispatch passes it. Tapping the selected
     * row again toggles it closed and leaves nothing selected.
     */
    private void selectRow(int gestureMode, FeedRowItem targetRow) {
        if (selectedRow != null && selectedRow != targetRow) {
            updateRowSize(selectedIndex, selectedRow);
        }
        selectedIndex = -1;
        selectedRow = null;
        updateRowSize(gestureMode, targetRow);
        if (targetRow.isExpanded(targetRow)) {
            selectedRow = targetRow;
            selectedIndex = gestureMode;
        }
        itemList.cancelSlot(gestureMode);
        notifyChanged();
    }

    /**
     * Measures the row before and after the toggle; for example, growing from 60 to 110 moves
     * every later row down by 50.
     */
    private void updateRowSize(int gestureMode, FeedRowItem paramFR) {
        FeedRowItem row = paramFR;
        int oldHeight = row.bounds.height;
        row.toggleExpanded();
        FeedRowItem updatedRow = (FeedRowItem) paramFR;
        int newHeight = updatedRow.bounds.height;
        int delta = newHeight - oldHeight;
        itemModel.shiftOffsetsAfter(gestureMode, delta);
        itemList.cancelSlot(gestureMode);
    }

    protected final void sizeChanged(int width, int height) {
        enableGestures();
    }

    public final void build() {
        command = new Command("", Command.BACK, 1);
        addCommand(command);
        enableGestures();
        getRoot().setSize(FeedManager.getInstance().getScreenWidth(), FeedManager.getInstance().getScreenHeight());
        Theme theme = Theme.getInstance();
        getRoot().setColor(theme.backgroundColor);
        // The same 50 is passed to the model and to each row as its height argument.
        int spacing = 50;
        itemModel = new ListModel(spacing, 0);
        itemList = new ScrollList(2, itemModel, this);
        WidgetContainer root = getRoot();
        itemList.setSize(root.bounds.width, root.bounds.height);
        itemList.disableCycling(false);
        itemList.setSelectionHandler(this, 1);
        itemList.setupSlots(12, true, false);
        itemList.setVisible(true);
        itemList.setSelectionHandler(this, 0xc001);
        Vector feedVector;
        feedVector = FeedManager.getInstance().getTrendingSources();
        Vector v = feedVector;
        // With no sources no rows are added, but the empty list is still attached.
        if (v != null && v.size() != 0) {
            FeedSource dto[] = new FeedSource[v.size()];
            v.copyInto(dto);

            for (int i = 0; i < dto.length; i++) {
                FeedRowItem fr = new FeedRowItem(this, getRoot().bounds.width, spacing, dto[i]);
                itemModel.append(fr);
            }
        }
        getRoot().addChild(itemList);
        notifyChanged();
    }

    /**
     * Refreshes and releases the list, the model, every row and the selection, so build has to run
     * again before the screen is used.
     */
    public final void refresh() {
        super.refresh();
        itemList.refresh();
        itemList.resetSelection(null);
        
        if (selectedRow != null) {
            WidgetContainer row = (WidgetContainer) selectedRow;
            row.refresh();
        }

        if (itemList != null && itemModel != null) {
            int i = 0;
            do {
                if (i >= itemModel.size()) {
                    break;
                }
                if (itemModel.getItem(i) instanceof WidgetContainer) {
                    WidgetContainer r = (WidgetContainer) itemModel.getItem(i);
                    r.refresh();
                }
                i++;
            } while (true);
        }

        itemList = null;
        itemModel = null;

        if (selectedRow != null) {
            WidgetContainer ref = (WidgetContainer) selectedRow;
            ref.refresh();
            selectedRow = null;
        }

        command = null;
    }

    static int getSelectedIndex(TrendingFeedsForm screen) {
        return screen.selectedIndex;
    }

    static FeedRowItem getSelectedRow(TrendingFeedsForm screen) {
        return screen.selectedRow;
    }

    static void selectRowOf(TrendingFeedsForm screen, int index, FeedRowItem row) {
        screen.selectRow(index, row);
    }

    static TrendingScreen getFeedSource(TrendingFeedsForm screen) {
        return screen.feedSource;
    }
}
