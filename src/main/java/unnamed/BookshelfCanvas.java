/*
 * Shows a scrollable list of feed entries, or a single notice in their place, and keeps a queue of
 * newly opened feeds behind a tappable badge. build() must run once before anything else: it
 * creates the commands and the list, loads the entries under the library monitor and starts
 * FooterRefreshThread. onOpen() either appends a feed at once or queues it. onAction() starts
 * PendingFlushThread, which holds itemsLock and then the library monitor while flushPending()
 * moves the queue to the top. refresh() tears everything down: it clears the running flag, wakes
 * the footer thread through waitLock, releases the items and nulls the views and commands.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.ui.gestures.GestureEvent;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Receives gestures through dispatch(), badge taps through onAction() and alert buttons through
 * commandAction(). It also registers itself as the library's listener in loadItems().
 * commandAction() here reacts only to the two alert OK commands.
 */
public final class BookshelfCanvas extends GestureCanvas
        implements ActionListener, GestureDispatcher, ItemListener, CommandListener {

    public Command backCommand;

    /**
     * Its label is a single space, and it is added only when the device has a keyboard.
     */
    private Command blankCommand;

    public Command exitCommand;

    public Command aboutCommand;

    public Command directoryCommand;

    public Command trendingCommand;

    public Command goOnlineCommand;

    public Command goOfflineCommand;

    /**
     * Welcome alert button, recreated each time the alert is built; commandAction() compares by
     * identity, so only the latest instance matches.
     */
    private Command welcomeOkCommand;
    /**
     * Discover alert button; pressing it returns the display to this canvas.
     */
    private Command discoverOkCommand;

    /**
     * Singleton feed store; besides giving entries, its monitor keeps initial loading and pending
     * flushing from interleaving.
     */
    private FeedManager library = null;

    /**
     * Set to null by refresh(); the helper threads reach it through getListView().
     */
    private ScrollList listView;

    /**
     * Holds ArticlePage rows or a single notice row; becomes null after refresh(), which
     * FooterRefreshThread checks for under itemsLock.
     */
    private ListModel items;

    /**
     * The row currently expanded, kept by selectItem() so that at most one row stays open.
     */
    private ArticlePage openedItem;

    /**
     * Pending-items badge, created by onOpen() when the first feed is queued and removed by
     * clearPending().
     */
    private UnreadBadge infoBar;

    /**
     * Status banner created by updateBanner() only when both status text and subtitle are
     * non-empty.
     */
    private LinkItem banner = null;

    /**
     * When true, build() skips the banner, player and detail handling, and every showNotify()
     * shows the update-required screen.
     */
    private boolean showWelcome = false;

    /**
     * Cleared only by refresh(); FooterRefreshThread loops while it is true.
     */
    private boolean running = true;

    /**
     * Set from outside through setActive(); while false, the footer thread skips relayout.
     */
    private boolean active = true;

    /**
     * FooterRefreshThread waits on this lock for up to 60 s, and refresh() notifies it so the thread
     * can see running is false and exit.
     */
    private Object waitLock = new Object();

    /**
     * Guards items and listView across showNotice(), refresh(), OpenItemThread,
     * FooterRefreshThread and PendingFlushThread.
     */
    private Object itemsLock = new Object();

    /**
     * Holds feeds waiting to be added to the list, newest first, up to FeedManager.getMaxEntries()
     * entries.
     */
    private Vector pendingItems = new Vector();

    /**
     * Loads entries past the first 12 in the background; stopped by showNotice() and set to null
     * by refresh().
     */
    private FeedLoader refresher = new FeedLoader(this);

    /**
     * One PlayerPanel slot serves both the playback control and showHint() text, so hideHint()
     * removes either.
     */
    private PlayerPanel hintPanel = null;

    /**
     * Only fetches the library; the views are created later in build().
     */
    public BookshelfCanvas() {
        super(false);
        library = FeedManager.getInstance();
    }

    /**
     * Builds the commands, decides whether the update notice is due, fills the list and starts the
     * refresh thread. The list view must exist before loadItems(), because showNotice()
     * and layoutPanels() use it.
     */
    public final synchronized void build() {
        enableGestures();

        // The back and exit commands carry empty labels.
        backCommand = new Command("", Command.BACK, 1);
        addCommand(backCommand);

        exitCommand = new Command("", Command.EXIT, 1);
        addCommand(exitCommand);

        blankCommand = new Command(" ", Command.SCREEN, 2);
        if (!ReaderMIDlet.getInstance().isNoKeyboard()) {
            addCommand(blankCommand);
        }

        // Directory command
        if (ReaderService.getInstance().getMode() == 1
                || ReaderService.getInstance().getMode() == 0) {
            // Modes 0 and 1 get Directory and Trending; addDirectoryCommand() skips any command
            // already present.
            addDirectoryCommand();
        }

        // Online/offline commands
        goOnlineCommand = new Command("Go online", Command.SCREEN, 5);
        goOfflineCommand = new Command("Go offline", Command.SCREEN, 6);

        // Modes 2 and -1 show Go online, mode 1 shows Go offline, and mode 0 gets neither.
        if (ReaderService.getInstance().getMode() == 2
                || ReaderService.getInstance().getMode() == -1) {
            showGoOnlineCommand();
        }

        if (ReaderService.getInstance().getMode() == 1) {
            showGoOfflineCommand();
        }

        // Info command
        aboutCommand = new Command("About", Command.SCREEN, 7);
        addCommand(aboutCommand);

        // When this is not the first run and the version is unchecked, or checked but the cache
        // has expired, the notice shows only if an update is required. Otherwise the state
        // decides. Example: on a first run with state 1, showWelcome becomes true. If not the
        // first run and no update is required, it stays false.
        if (!ReaderService.getInstance().isFirstRun()
                && (!ReaderService.getInstance().isVersionChecked()
                || ReaderService.getInstance().isVersionChecked() && ReaderService.getInstance().isCacheExpired())) {
            if (ReaderService.getInstance().isUpdateRequired()) {
                showWelcome = true;
            }
        } else if (ReaderService.getInstance().getState() == 1) {
            showWelcome = true;
        } else {
            showWelcome = false;
        }

        // Update content dimensions
        library.setWidth(getWidth());
        library.setHeight(getHeight());

        // Update root dimensions
        getRoot().setSize(getWidth(), getHeight());
        getRoot().setColor(Theme.getInstance().backgroundColor);

        // The model must exist before listView, which takes it in its constructor.
        items = new ListModel(2, 0);

        listView = new ScrollList(2, items, this);
        listView.disableCycling(false);
        listView.setVisible(true);
        listView.setColor(Theme.getInstance().backgroundColor);
        listView.setupSlots(12, true, false);
        listView.setSelectionHandler(this, 1);

        // Loading holds the library lock, the same lock PendingFlushThread holds while flushing
        // pending items, so the two do not interleave.
        synchronized (library) {
            loadItems();
        }
        // The list joins the root only after loading, so its first layout already has the loaded
        // rows.
        getRoot().addChild(listView);

        // Start refresh timer
        new FooterRefreshThread(this).start();

        if (ReaderService.getInstance() != null) {
            if (ReaderMIDlet.getInstance().isIdleItemSupported()) {
                // Disable cache expiry
                ReaderService.getInstance().setDirectoryExpiry(-1L);
            }
        }

        // The branches run in priority order. A pending update notice leaves everything to
        // showNotify(). The uninstalled, notifications-exited and first-run cases only hide
        // progress and deal with the enabler. Only the last branch adds the banner and player and
        // runs layoutPanels().
        if (showWelcome) {
            // Do nothing
        } else if (ReaderMIDlet.getInstance().isUninstalled()) {
            ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
        } else if (ReaderMIDlet.getInstance().isNotificationsExited()) {
            ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
            ReaderMIDlet.installEnabler(this);
        } else if (ReaderMIDlet.getInstance().isFirstRun()) {
            ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
            ReaderMIDlet.getInstance().checkEnabler(this);
        } else {
            // Check banners
            updateBanner();

            // Show playback control
            if (AudioEngine.getInstance().getState() == AudioEngine.PLAYING
                    || AudioEngine.getInstance().getState() == AudioEngine.PAUSED) {
                // The playback panel appears only when audio is playing or paused at build time.
                hintPanel = new PlayerPanel(this);
                hintPanel.setVisible(true);
                getRoot().addChild(hintPanel);
            }

            // Layout subviews
            layoutPanels();

            // Open the requested item
            if (ReaderService.getInstance().getDetail() != null) {
                // There is nothing to open when the list is empty or shows a notice, because the
                // loop below casts every row to ArticlePage.
                if (items.size() == 0) {
                    return;
                }
                if (items.getItem(0) instanceof WelcomeItem
                        || items.getItem(0) instanceof ContentItem
                        || items.getItem(0) instanceof NoNetworkNotice
                        || items.getItem(0) instanceof OfflineNotice) {
                    return;
                }
                for (int i = 0; i < items.size(); i++) {
                    final String name1 = ((ArticlePage) items.getItem(i)).getFeed().getId();
                    // Feed ids are compared without regard to case. Only the first match is
                    // opened, and the detail is cleared so it will not be opened again.
                    if (name1.equalsIgnoreCase(ReaderService.getInstance().getDetail())) {
                        final int index = i;
                        listView.clearSlot(index, false);
                        // Opening runs on its own thread because OpenItemThread takes itemsLock,
                        // while build() still holds the canvas monitor.
                        new OpenItemThread(this, index).start();
                        ReaderService.getInstance().setDetail(null);
                        break;
                    }
                }
            }

        }

    }

    /**
     * Chooses the content by mode. Mode -1 shows notice 3 and mode 2 shows notice 2. Modes 0 and 1
     * build rows from the entries, or show notice 0 or 1 when there are none. Any other mode
     * leaves the list empty, though the offset and listener are still set.
     */
    private void loadItems() {
        // Load list
        final Vector entries = library.getEntries();

        // Service disabled
        if (ReaderService.getInstance().getMode() == -1) {
            showNotice(3);
        } else if (ReaderService.getInstance().getMode() == 2) {
            showNotice(2);
        } else if (ReaderService.getInstance().getMode() == 1
                || ReaderService.getInstance().getMode() == 0) {
            if (!entries.isEmpty()) {
                final FeedEntry list[] = new FeedEntry[entries.size()];
                entries.copyInto(list);

                // Load the first 12 items synchronously, the rest in the background
                for (int i = 0; i < list.length; i++) {
                    // Each row gets its feed's listener set to itself and starts its thumbnail
                    // fetch before it is appended.
                    ArticlePage item = new ArticlePage(this, getRoot().bounds.width, getRoot().bounds.height, list[i]);
                    item.getFeed().setListener(item);
                    item.fetchThumbnail();
                    items.append(item);
                    // Example: with 30 entries, rows 0 to 11 are built here and
                    // refresher.start(12, list) handles 12 to 29. The early return repeats the
                    // tail below. With exactly 12 entries the loop just ends.
                    if (i == 12 - 1) {
                        if (list.length > 12) {
                            refresher.start(12, list);
                            library.setListOffset(0);
                            library.setListener(this);
                            notifyChanged();
                            return;
                        }
                    }
                }
            } else if (library.isNoticeShown()) {
                // An empty library shows the WelcomeItem once the library reports its notice as
                // shown; before that it shows the connecting state, which adds no row.
                showNotice(0);
            } else {
                showNotice(1);
            }
        }

        // Update library indexes
        library.setListOffset(0);
        library.setListener(this);

        notifyChanged();

    }

    /**
     * Sets the bounds of tool panels according to visibility and root dimensions.
     */
    private void layoutPanels() {
        // Stacks the banner, hint panel and badge from the top, each centered horizontally, and
        // gives the list the remaining height. Example: with root height 320, banner 20, hint 30
        // and no badge, the list sits at y 50 with height 270.
        int statusHeight = 0;
        int painterHeight = 0;
        int infoHeight = 0;

        if (banner != null) {
            statusHeight = banner.bounds.height;
            banner.setPosition((getRoot().bounds.width - banner.bounds.width) / 2, 0);
        }

        if (hintPanel != null) {
            painterHeight = hintPanel.bounds.height;
            hintPanel.setPosition((getRoot().bounds.width - hintPanel.bounds.width) / 2,
                                  statusHeight);
        }

        if (infoBar != null) {
            infoHeight = infoBar.bounds.height;
            infoBar.setPosition((getRoot().bounds.width - infoBar.bounds.width) / 2,
                                statusHeight + painterHeight);
        }

        if (listView != null) {
            listView.setSize(getRoot().bounds.width,
                             getRoot().bounds.height - (statusHeight + painterHeight + infoHeight));
            listView.setPosition(0, statusHeight + painterHeight + infoHeight);
        }

        notifyChanged();
    }

    /**
     * Shows the first run dialog.
     */
    public final void showWelcome() {
        // Mark the welcome as dismissed
        ReaderService.getInstance().dismiss(true);
        // The welcome is marked dismissed first, so a later showNotify() will not show it again.
        // The home-screen alert appears only when idle items are supported and not yet active; its
        // OK leads to the discover alert through commandAction().
        if (ReaderMIDlet.getInstance().isIdleItemSupported() && !IdleScreenManager.getInstance().isActive()) {
            Alert alert = new Alert("Welcome!");
            alert.setString("You can now add\nthis app to\nphone's\nhome screen");
            alert.setTimeout(Alert.FOREVER);
            welcomeOkCommand = new Command("Ok", Command.OK, 1);
            alert.addCommand(welcomeOkCommand);
            alert.setCommandListener(this);
            // Because the alert has its own listener, it does not dismiss itself; commandAction()
            // decides what is shown next.
            Display.getDisplay(ReaderMIDlet.getInstance()).setCurrent(alert, this);
        } else { // Point the user to the directory
            showDiscoverAlert();
        }
    }

    private void showDiscoverAlert() {
        Alert alert = new Alert("Welcome!");
        alert.setString("Discover more by\nselecting\nOptions > Directory");
        alert.setTimeout(Alert.FOREVER);
        discoverOkCommand = new Command("Ok", Command.OK, 1);
        alert.addCommand(discoverOkCommand);
        alert.setCommandListener(this);
        Display.getDisplay(ReaderMIDlet.getInstance()).setCurrent(alert, this);
    }

    /**
     * Adds Directory command.
     */
    public final void addDirectoryCommand() {
        // The null checks make repeated calls harmless; removeDirectoryCommands() nulls the fields
        // so the commands can be added again.
        if (directoryCommand == null) {
            directoryCommand = new Command("Directory", Command.SCREEN, 3);
            addCommand(directoryCommand);
        }
        if (trendingCommand == null) {
            trendingCommand = new Command("Trending", Command.SCREEN, 4);
            addCommand(trendingCommand);
        }
    }

    /**
     * Deletes Directory commands.
     */
    public final void removeDirectoryCommands() {
        if (directoryCommand != null) {
            removeCommand(directoryCommand);
            directoryCommand = null;
        }
        if (trendingCommand != null) {
            removeCommand(trendingCommand);
            trendingCommand = null;
        }
    }

    /**
     * Adds Go Online command.
     */
    public final void showGoOnlineCommand() {
        // Showing one connectivity command always removes the other first, so the two never appear
        // together.
        removeCommand(goOfflineCommand);
        addCommand(goOnlineCommand);
    }

    /**
     * Deletes Go Online command.
     */
    public final void hideGoOnlineCommand() {
        // Only removes the command; it does not add Go offline.
        removeCommand(goOnlineCommand);
    }

    /**
     * Adds Go Offline command.
     */
    public final void showGoOfflineCommand() {
        removeCommand(goOnlineCommand);
        addCommand(goOfflineCommand);
    }

    /**
     * Shows the potentially pending notices.
     */
    protected final void showNotify() {
        // State 2 is switched to 1 and reported to the MIDlet as a return to the foreground.
        // Otherwise a pending update notice comes first, then the welcome for mode 1 if it has not
        // been dismissed, else just a repaint.
        if (ReaderService.getInstance() != null
                && ReaderService.getInstance().getState() == 2) {
            ReaderService.getInstance().setState(1);
            ReaderMIDlet.getInstance().onForegroundChanged(true);
        } else {
            if (showWelcome) {
                ReaderService.getInstance().showUpdateRequired();
            } else if (ReaderService.getInstance().getMode() == 1
                   && !ReaderService.getInstance().isDismissed()) {
                showWelcome();
            } else {
                notifyChanged();
            }
        }
    }

    /**
     * Replaces the list content with the notice for the given state.
     */
    public final void showNotice(int state) {
        // Runs under itemsLock so helper threads never see a half-cleared list. It drops the
        // pending queue and badge, the hint or player panel and the background loader before
        // releasing and clearing the rows.
        synchronized (itemsLock) {
            clearPending();
            hideHint();
            refresher.stop();
            releaseItems();
            // Reset the container
            items.clear();
            listView.setupSlots(12, true, false);
            if (ScreenState.getCurrent() instanceof BrowserScreen) {
                ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
            }

            switch (state) {
                case 0: {
                    WelcomeItem welcome = new WelcomeItem(this, getRoot().bounds.width, getRoot().bounds.height);
                    items.append(welcome);
                    break;
                }
                // State 1 adds no row and only shows the connecting indicator.
                case 1:
                    if (ScreenState.getCurrent() instanceof BrowserScreen) {
                        ((BrowserScreen) ScreenState.getCurrent()).showConnecting();
                    }
                    break;
                case 2: {
                    OfflineNotice notice = new OfflineNotice(this, getRoot().bounds.width, getRoot().bounds.height);
                    items.append(notice);
                    break;
                }
                case 3: {
                    NoNetworkNotice notice2 = new NoNetworkNotice(this, getRoot().bounds.width, getRoot().bounds.height);
                    items.append(notice2);
                    break;
                }
                default:
                    break;
            }
            // Select the first item
            listView.setSelectedIndex(items.size() > 0 ? 0 : -1);
            listView.setScrollOffset(0);
            layoutPanels();
        }
    }

    /**
     * Updates the banner graphics.
     */
    public final void updateBanner() {
        // If the text or subtitle is empty, an existing banner stays as it is.
        if (ReaderService.getInstance().isShowBanner()) {
            String text = ReaderService.getInstance().getStatusText();
            String updated = ReaderService.getInstance().getSubtitle();
            if (text != null && text.length() > 0
                    && updated != null && updated.length() > 0) {
                if (banner == null) {
                    banner = new LinkItem(this, getRoot().bounds.width,
                                          ReaderService.getInstance().getStatusText(), ReaderService.getInstance().getSubtitle());
                    banner.setVisible(true);
                    getRoot().addChild(banner);
                } else {
                    banner.title = ReaderService.getInstance().getStatusText();
                    banner.url = ReaderService.getInstance().getSubtitle();
                }
                layoutPanels();
            }
        }
    }

    /**
     * Collapses the opened item.
     */
    void clearOpenedItem() {
        // Toggles the row to collapse it; releaseOpenedItem() forgets the row without toggling it.
        if (openedItem != null) {
            openedItem.toggleExpanded();
            openedItem = null;
        }
    }

    /**
     * Forgets the opened item.
     */
    public final void releaseOpenedItem() {
        openedItem = null;
    }

    /**
     * Refreshes the subscription and removes it from the bookshelf.
     * @param entry the feed entry instance.
     */
    public final synchronized void onClose(FeedEntry entry) {
        // Matches feeds by name without regard to case and removes only the first match from each
        // list, calling refresh() on the row before dropping it.
        clearOpenedItem();
        Object toRemove = null;

        // Remove from the visible list; a notice in its place holds no feed.
        for (int i = 0; i < items.size(); i++) {
            if (!(items.getItem(i) instanceof ArticlePage)) {
                continue;
            }
            ArticlePage item = (ArticlePage) items.getItem(i);
            if (item.getFeed().getFeedName().equalsIgnoreCase(entry.getFeedName())) {
                item.refresh();
                items.removeItem(i);
                break;
            }
        }

        // Remove from the pending list
        for (int i = 0; i < pendingItems.size(); i++) {
            ArticlePage item = (ArticlePage) pendingItems.elementAt(i);
            if (item.getFeed().getFeedName().equalsIgnoreCase(entry.getFeedName())) {
                item.refresh();
                pendingItems.removeElementAt(i);
                break;
            }
        }
        // Once the queue is empty, the badge is removed and the layout is redone.
        if (pendingItems.size() == 0) {
            clearPending();
        }

        // After a removal the list scrolls back to the top.
        listView.showItem(0, false);
        listView.setupSlots(12, true, false);

        notifyChanged();
    }

    /**
     * Adds an opened feed entry to the bookshelf or to the pending list.
     * @param entry the feed entry instance
     */
    public final synchronized void onOpen(FeedEntry entry) {
        if (ScreenState.getCurrent() instanceof BrowserScreen) {
            ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
        }
        if (ReaderService.getInstance().getMode() == 1
                || ReaderService.getInstance().getMode() == 0) {

            // Replaces an empty list, or a single notice, with this feed as the only row.
            if (items.size() == 0 || (items.size() == 1 && !(items.getItem(0) instanceof ArticlePage))) {
                // Restore the default layout
                releaseItems();
                items.clear();
                // First item
                ArticlePage item = null;
                listView.setupSlots(12, true, false);
                item = new ArticlePage(this, getRoot().bounds.width, getRoot().bounds.height, entry);
                item.getFeed().setListener(item);
                items.append(item);
                item.fetchThumbnail();
                library.setListOffset(0);
            } else if (items.size() < 6
                       && items.getItem(0) instanceof ArticlePage
                       && entry.getArrivedTime() - ((ArticlePage) items.getItem(0)).getFeed().getArrivedTime() < 1000l * 30) {
                final ArticlePage item = new ArticlePage(this, getRoot().bounds.width, getRoot().bounds.height, entry);

                // Append directly when there are few subscriptions
                item.getFeed().setListener(item);
                items.append(item);
                item.fetchThumbnail();

                library.setListOffset(0);
            } else {
                final ArticlePage item = new ArticlePage(this, getRoot().bounds.width, getRoot().bounds.height, entry);

                // Append to the pending list for later insertion
                pendingItems.insertElementAt(item, 0);
                // Keep the pending count in limits
                if (pendingItems.size() > FeedManager.getMaxEntries()) {
                    pendingItems.removeElementAt(pendingItems.size() - 1);
                }

                // Create the first time
                if (infoBar == null) {
                    int width = getRoot().bounds.width;
                    Image small = ScreenImages.getInstance().getImageById(3);
                    Image large = ScreenImages.getInstance().getImageById(4);
                    // Pending items popup
                    StyleConfig config = new StyleConfig();
                    config.normalImage = small;
                    config.focusImage = large;
                    config.ninePatch = true;
                    config.itemWidth = small.getWidth();
                    config.itemHeight = small.getHeight();

                    infoBar = new UnreadBadge(this, width, this, config);

                    Image left0 = ScreenImages.getInstance().getImageById(5);
                    ImageWidget arrow = new ImageWidget(left0);
                    arrow.setVisible(true);

                    // The arrow sits 1 pixel from the leading edge, on the right for right-to-left
                    // locales, and is centered vertically.
                    if (LocaleState.getInstance().isRtl()) {
                        arrow.setPosition(infoBar.bounds.width - arrow.bounds.width - 1,
                                          (infoBar.bounds.height - arrow.bounds.height) / 2);
                    } else {
                        arrow.setPosition(1, (infoBar.bounds.height - arrow.bounds.height) / 2);
                    }
                    infoBar.addChild(arrow);
                    infoBar.setVisible(true);
                    // Tapping the badge reaches onAction(), which starts PendingFlushThread.
                    infoBar.setActionListener(this);
                    getRoot().addChild(infoBar);
                    layoutPanels();
                }
            }
            notifyChanged();
        }
    }

    /**
     * Moves the pending items to the top of the list.
     */
    private synchronized void flushPending() {
        // Callers must hold itemsLock and the library monitor, as PendingFlushThread does.
        library.setListOffset(0);
        clearOpenedItem();
        listView.setupSlots(12, true, false);

        library.getMaxEntries();

        // Insert the pending items at the top
        for (int i = 0; i < pendingItems.size(); i++) {
            final ArticlePage item = (ArticlePage) pendingItems.elementAt(i);
            // Queued rows get their feed listener only here, when they are inserted.
            item.getFeed().setListener(item);
            // Prepend
            items.insert(item, i);
            // Limit number of items, remove last
            if (items.size() > 50) {
                final ArticlePage victim = (ArticlePage) items.getItem(50);
                victim.refresh();
                items.removeItem(50);
            }
            item.fetchThumbnail();
        }
        pendingItems.removeAllElements();
        clearPending();
        listView.showItem(0, false);
        notifyChanged();
    }

    /**
     * Removes the pending items popup and clears the pending list.
     */
    private void clearPending() {
        // Only an existing badge triggers a relayout; the queue is always emptied.
        if (infoBar != null) {
            getRoot().removeChild(infoBar);
            infoBar = null;
            layoutPanels();
        }
        pendingItems.removeAllElements();
    }

    /**
     * Displays an informative title with no actions.
     * @param body the informative content
     * @param title the informative content title
     */
    public final void showHint(String body, String title) {
        // An existing panel is reused, so the layout changes only when a new panel is created.
        if (hintPanel != null) {
            hintPanel.play(body, null, title);
        } else {
            hintPanel = new PlayerPanel(this);
            hintPanel.setVisible(true);
            hintPanel.play(body, null, title);
            getRoot().addChild(hintPanel);
            layoutPanels();
        }
    }

    /**
     * Hides the informative title bar.
     */
    public final void hideHint() {
        if (hintPanel != null) {
            getRoot().removeChild(hintPanel);
            hintPanel.refresh();
            hintPanel = null;
            layoutPanels();
        }
    }

    /**
     * Handles a popup action in a background thread.
     */
    public final void onAction(final GestureView popup) {
        // The flush runs on its own thread, so the caller does not block while waiting for
        // itemsLock and the library monitor.
        new PendingFlushThread(this, popup).start();
    }

    /**
     * Removes remaining listeners and other references and stops threads.
     */
    public final synchronized void refresh() {
        // The flags are cleared first, so FooterRefreshThread, once woken through waitLock below,
        // sees running false and leaves its loop.
        running = false;
        active = false;

        // Stop services
        library.setListener((ItemListener) null);
        TaskQueue.getInstance().stop();

        // Stop refresher
        refresher.stop();
        refresher = null;

        // Wake up the refresh thread
        synchronized (waitLock) {
            waitLock.notifyAll();
        }

        super.refresh();

        if (hintPanel != null) {
            hintPanel.refresh();
        }

        if (library != null) {
            library.setListOffset(0);
        }

        // Delete views
        pendingItems.removeAllElements();
        if (listView != null) {
            listView.refresh();
            listView.resetSelection(null);
        }
        // The rows are released and the view fields nulled under itemsLock, so a helper thread
        // holding the lock never sees them half-cleared.
        synchronized (itemsLock) {
            releaseItems();
            listView = null;
            items =  null;
        }

        if (banner != null) {
            banner.refresh();
            banner = null;
        }
        if (infoBar != null) {
            infoBar.refresh();
            infoBar = null;
        }

        // Delete global actions
        blankCommand = null;
        exitCommand = null;
        backCommand = null;
        aboutCommand = null;
        goOfflineCommand = null;
        goOnlineCommand = null;
        directoryCommand = null;
        trendingCommand = null;
    }

    /**
     * Frees the items in the list.
     **/
    private void releaseItems() {
        // Rows that are not ArticlePage are treated as ImageTextItem.
        if (listView != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.getItem(i) instanceof ArticlePage) {
                    ((ArticlePage) items.getItem(i)).refresh();
                } else {
                    ((ImageTextItem) items.getItem(i)).refresh();
                }
            }
        }
    }

    /**
     * Returns whether the canvas is active.
     * @return true for active
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Sets the active state.
     * @param active whether the canvas is active
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Dispatches a gesture to the target component.
     */
    public final boolean dispatch(int index, Component item, int x, int y,
                                  GestureEvent event) {
        // The component gets the first chance to handle the gesture. Otherwise an event of type 1
        // is always consumed, and on an ArticlePage row it also starts an EntryUpdateThread. Other
        // unhandled events return false.
        if (item instanceof GestureHandler) {
            if (((GestureHandler) item).handleGesture(x, y, event)) {
                return true;
            }
        }
        if (event.getType() == 1) {
            if (item instanceof ArticlePage) {
                new EntryUpdateThread(this, item, index).start();
            }
            return true;
        }
        return false;
    }

    /**
     * Handles command buttons.
     * @see javax.microedition.lcdui.CommandListener#commandAction(
     * javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        // Welcome OK leads on to the discover alert; discover OK returns the display to this
        // canvas.
        if (command == welcomeOkCommand) {
            showDiscoverAlert();
        } else if (command == discoverOkCommand) {
            Display.getDisplay(ReaderMIDlet.getInstance()).setCurrent(this);
        }
    }

    /**
     * These static accessors give the helper threads in this package access to private state.
     */
    static Object getItemsLock(BookshelfCanvas canvas) {
        return canvas.itemsLock;
    }

    static ListModel getItems(BookshelfCanvas canvas) {
        return canvas.items;
    }

    /**
     * Collapses the previously opened item and toggles the given one.
     */
    static void selectItem(BookshelfCanvas canvas, int index, ArticlePage item) {
        // Collapses a different open row first. Tapping the same row twice expands it, then
        // collapses it, and openedItem ends as null.
        if (canvas.openedItem != null && canvas.openedItem != item) {
            canvas.openedItem.toggleExpanded();
        }
        canvas.openedItem = null;
        item.toggleExpanded();
        // openedItem is set only if the row ended up expanded after the toggle.
        if (ArticlePage.isExpanded(item)) {
            canvas.openedItem = item;
        }
        // The chosen row is scrolled into view.
        canvas.listView.showItemAligned(index, true, true);
        canvas.notifyChanged();
    }

    static boolean isRunning(BookshelfCanvas canvas) {
        return canvas.running;
    }

    static Object getWaitLock(BookshelfCanvas canvas) {
        return canvas.waitLock;
    }

    static FeedManager getLibrary(BookshelfCanvas canvas) {
        return canvas.library;
    }

    static ScrollList getListView(BookshelfCanvas canvas) {
        return canvas.listView;
    }

    static Vector getPendingItems(BookshelfCanvas canvas) {
        return canvas.pendingItems;
    }

    /**
     * Callers must already hold itemsLock and the library monitor.
     */
    static void triggerFlush(BookshelfCanvas canvas) {
        canvas.flushPending();
    }
}
