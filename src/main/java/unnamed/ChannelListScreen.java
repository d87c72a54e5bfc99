/*
 * Lists the feed items held by FeedManager as expandable FeedItemView rows, in the same pattern as
 * the category screen. show builds the list, and loadChannels creates the first six rows, starting
 * each one's thumbnail fetch, before a FeedItemLoader takes the rest on another thread. dispatch
 * toggles a tapped row after collapsing the previous one. refresh clears the manager's feed items,
 * marks the screen inactive, refreshes every row and nulls the list fields under lock.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class ChannelListScreen extends GestureCanvas implements GestureDispatcher {

    public Command backCommand;
    private FeedManager feedService = null;
    private ScrollList itemList;
    private ListModel channelList;
    private FeedItemView selectedItem;
    private int selectedIndex = -1;
    private boolean active = true;
    /**
     * Guards the nulling of itemList and channelList in refresh; other classes obtain it through
     * getLock.
     */
    private Object lock = new Object();
    private FeedItemLoader loader = new FeedItemLoader(this);

    public ChannelListScreen(boolean fullscreen) {
        super(false);
        feedService = FeedManager.getInstance();
    }

    /**
     * Both this method and refresh synchronize on the screen, so set-up and tear-down cannot
     * interleave.
     */
    public final synchronized void show() {
        enableGestures();
        backCommand = new Command("", 2, 1);
        addCommand(backCommand);
        getRoot().setSize(feedService.getScreenWidth(), feedService.getScreenHeight());
        getRoot().setColor(Theme.getInstance().backgroundColor);
        channelList = new ListModel(2, 0);
        itemList = new ScrollList(2, channelList, this);
        itemList.setFocused(false);
        itemList.setVisible(true);
        itemList.setColor(Theme.getInstance().backgroundColor);
        itemList.setSelectionHandler(this, 1);
        itemList.setSize(getRoot().bounds.width, getRoot().bounds.height);
        itemList.setPosition(0, 0);
        loadChannels();
        getRoot().addChild(itemList);
        notifyChanged();
    }

    private void loadChannels() {
        Vector channelsVec = feedService.getFeedItems();
        FeedItem[] channels = new FeedItem[channelsVec.size()];
        channelsVec.copyInto(channels);
        // Same split as the category screen: rows 0–5 are built here, and when there are more than
        // six items the rest come from index 6 on the loader thread.
        for (int i = 0; i < channels.length; i++) {
            FeedItemView item = new FeedItemView(this, getRoot().bounds.width, getRoot().bounds.height, channels[i]);
            item.fetchThumbnail();
            channelList.append(item);
            if (i == 5 && channels.length > 6) {
                loader.start(6, channels);
                break;
            }
        }
        notifyChanged();
    }

    public final boolean dispatch(int index, Component item, int x, int y, GestureEvent event) {
        if (item instanceof GestureHandler && ((GestureHandler) item).handleGesture(x, y, event)) {
            return true;
        }
        // Collapse the previously expanded row, then toggle the tapped one; the tapped row is
        // recorded as selected only if it ended up expanded.
        if (event.getType() == 1) {
            FeedItemView articleItem = (FeedItemView) item;
            if (selectedItem != null && selectedItem != articleItem) {
                selectItem(selectedIndex, selectedItem);
            }
            selectedIndex = -1;
            selectedItem = null;
            selectItem(index, articleItem);
            if (FeedItemView.isExpanded(articleItem)) {
                selectedItem = articleItem;
                selectedIndex = index;
            }
            itemList.setSelectedIndex(index);
            notifyChanged();
            return true;
        }
        return false;
    }

    /**
     * Despite its name, this toggles the row open or closed and moves the following rows by the
     * height difference; a growth of 40 pixels shifts every later row down by 40.
     */
    private void selectItem(int index, FeedItemView item) {
        int heightBefore = item.bounds.height;
        item.toggleExpanded();
        int heightAfter = item.bounds.height;
        channelList.shiftOffsetsAfter(index, heightAfter - heightBefore);
    }

    /**
     * The manager's feed items are cleared and active is set false before anything is released, so
     * isActive already reports the screen as gone while the rows are torn down.
     */
    public final synchronized void refresh() {
        FeedManager.getInstance().clearFeedItems();
        active = false;
        super.refresh();
        if (itemList != null) {
            itemList.refresh();
            itemList.resetSelection(null);
        }
        if (itemList != null && channelList != null) {
            for (int i = 0; i < channelList.size(); i++) {
                if (channelList.getItem(i) instanceof WidgetContainer) {
                    ((FeedItemView) channelList.getItem(i)).refresh();
                }
            }
        }
        // The selected item is one of the rows refreshed above.
        selectedItem = null;
        synchronized (lock) {
            itemList = null;
            channelList = null;
        }
        backCommand = null;
    }

    /**
     * Package-level accessors exposing the lock, the list model and the active flag.
     */
    static Object getLock(ChannelListScreen screen) {
        return screen.lock;
    }

    static ListModel getItems(ChannelListScreen screen) {
        return screen.channelList;
    }

    static boolean isActive(ChannelListScreen screen) {
        return screen.active;
    }
}
