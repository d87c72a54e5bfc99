/*
 * Singleton in-memory model for a feed reader. It holds known sources (FeedSource, keyed by
 * getId()), per-category source lists, feed entries with a three-slot recent list, a NamedValue
 * filter list, queued enable/disable requests and pending subscribe/unsubscribe maps, plus
 * unsynchronized list-position and screen-size fields. create() must run before getInstance()
 * returns anything but null, and destroy() clears it again; create and destroy lock the class
 * while instance methods lock the instance. Added source ids are persisted through FeedStore,
 * entry changes notify the ItemListener unless a DisplayState screen is current, and flush() sends
 * the queued enable/disable requests to ReaderService.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton holding feed-related data.
 */
public final class FeedManager {

    /**
     * Set only by create() and cleared by destroy(), so getInstance() returns null outside that
     * window.
     */
    private static FeedManager instance;
    public static boolean cacheEnabled = true;
    public static boolean prefetchEnabled = true;
    public static boolean debugEnabled = false;
    public static boolean imagesEnabled = true;
    /**
     * Stays null until set; addNamedValues may adopt the caller's Vector itself, and every reader
     * checks for null first.
     */
    private Vector namedValues = null;
    /**
     * Newest first and never longer than three, kept by addRecent and rebuilt by refillRecent.
     */
    private Vector recentEntries = null;
    /**
     * Maps an Integer category code to the Vector of FeedSource objects stored by setItemsFor.
     */
    private Hashtable itemsByCategory;
    /**
     * FeedSource objects keyed by getId(); their ids are mirrored in FeedStore by addMessage and
     * removeMessage.
     */
    private Hashtable messages;
    /**
     * Newest at index 0 because addEntry inserts at the front, so removeLastEntry drops the
     * oldest.
     */
    private Vector entries;
    private Vector feedItems;
    /**
     * Moves with entries: addEntry adds one, removeLastEntry takes one, removeEntriesFor subtracts
     * the number removed and reset zeroes it.
     */
    private int entryCount = 0;
    /**
     * Feed ids queued for subscribing and unsubscribing; compared ignoring case and emptied by
     * flush().
     */
    private Vector enabledFeeds;
    private Vector disabledFeeds;
    /**
     * Both pending tables are created on the first put and map a key to a source id.
     */
    private Hashtable pendingSubscribes;
    private Hashtable pendingUnsubscribes;
    private boolean noticeShown = false;
    private boolean suspended = false;
    private int newItemCount = 0;
    private Vector keywordSources;
    private Vector trendingSources = null;
    private int listOffset;
    private int listCount;
    private int screenWidth;
    private int screenHeight;

    /**
     * addEntry does not check this limit; it is only returned by getMaxEntries().
     */
    private final static int maxEntries = 50;
    /**
     * Static, so it outlives destroy(); only reset() sets it back to zero.
     */
    private static int feedCounter = 0;

    /**
     * When null, entries are added and removed without any onOpen/onClose call.
     */
    private ItemListener listener = null;

    /**
     * Creates the one instance; a later call (startApp runs again after pauseApp) keeps it.
     */
    public final static synchronized void create() {
        if (instance == null) {
            instance = new FeedManager();
        }
    }

    /**
     * Not synchronized and creates nothing.
     */
    public static final FeedManager getInstance() {
        return instance;
    }

    /**
     * pendingSubscribes, pendingUnsubscribes, namedValues, keywordSources and trendingSources are
     * left null here and are set or created later.
     */
    private FeedManager() {
        itemsByCategory = new Hashtable();
        recentEntries = new Vector();
        messages = new Hashtable();
        feedItems = new Vector();
        entries = new Vector();
        enabledFeeds = new Vector();
        disabledFeeds = new Vector();
    }

    /**
     * Returns a new feed ID; every call advances the counter.
     */
    public final synchronized String nextFeedId() {
        // The counter is static, so ids keep counting across instances; after reset() the next
        // call gives "feed_1", then "feed_2".
        String feedId;
        feedCounter++;
        feedId = "feed_";
        feedId += Integer.toString(feedCounter);
        return feedId;
    }

    /**
     * After this, getInstance() returns null until create() runs again, and the new instance
     * starts with empty collections.
     */
    public final static synchronized void destroy() {
        if (instance != null) {
            instance.namedValues = null;
            instance.recentEntries = null;
            instance.itemsByCategory = null;
            instance.messages = null;
            instance.entries = null;
            instance.pendingSubscribes = null;
            instance.pendingUnsubscribes = null;
            instance.keywordSources = null;
            instance = null;
        }
    }

    /**
     * Removes the first disabled-list entry equal to feedId ignoring case, then adds feedId to the
     * enabled list unless one there already matches; e.g. disableFeed("news") then
     * enableFeed("News") leaves disabled empty and enabled ["News"].
     */
    public final synchronized void enableFeed(String feedId) {
        boolean alreadyAdded = false;
        for (int i = 0; i < disabledFeeds.size(); i++) {
            String value;
            value = (String)disabledFeeds.elementAt(i);
            if (value.equalsIgnoreCase(feedId)) {
                disabledFeeds.removeElementAt(i);
                break;
            }
        }
        for (int i = 0; i < enabledFeeds.size(); i++) {
            String value;
            value = (String)enabledFeeds.elementAt(i);
            if (value.equalsIgnoreCase(feedId)) {
                alreadyAdded = true;
                break;
            }
        }
        if (!alreadyAdded) {
            enabledFeeds.addElement(feedId);
        }
    }

    public final synchronized boolean isFeedEnabled(String feedId) {
        for (int i = 0; i < enabledFeeds.size(); i++) {
            String value = (String)enabledFeeds.elementAt(i);
            if (value.equalsIgnoreCase(feedId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the id out of the enabled list; if it was already in the disabled list it is removed
     * there and not re-added, so two calls in a row leave it in neither list.
     */
    public final synchronized void disableFeed(String feedId) {
        boolean alreadyAdded = false;
        for (int i = 0; i < enabledFeeds.size(); i++) {
            String value;
            value = (String)enabledFeeds.elementAt(i);
            if (value.equalsIgnoreCase(feedId)) {
                enabledFeeds.removeElementAt(i);
                break;
            }
        }
        for (int i = 0; i < disabledFeeds.size(); i++) {
            String value;
            value = (String)disabledFeeds.elementAt(i);
            if (value.equalsIgnoreCase(feedId)) {
                disabledFeeds.removeElementAt(i);
                alreadyAdded = true;
                break;
            }
        }
        if (!alreadyAdded) {
            disabledFeeds.addElement(feedId);
        }
    }

    /**
     * Subscribes every queued enabled id and unsubscribes each disabled id that still has a
     * message under that key; an MbException skips only that id, and both lists are emptied
     * afterwards, so a failed request is not retried.
     */
    public final synchronized void flush() {
        for (int i = 0; i < enabledFeeds.size(); i++) {
            String category = (String)enabledFeeds.elementAt(i);
            try {
                ReaderService.getInstance().subscribeSource(category, false);
            } catch (MbException e) {
                continue;
            }
        }
        for (int i = 0; i < disabledFeeds.size(); i++) {
            String feedName = (String)disabledFeeds.elementAt(i);
            if (hasMessage(feedName)) {
                try {
                    ReaderService.getInstance().unsubscribeSource(feedName);
                } catch (MbException e) {
                    continue;
                }
            }
        }
        enabledFeeds.removeAllElements();
        disabledFeeds.removeAllElements();
    }

    public final synchronized void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the collections but keeps the objects, so Vectors handed out earlier stay valid;
     * pendingUnsubscribes, trendingSources, the listener, the flags, newItemCount and the screen
     * fields are left as they are.
     */
    public final synchronized void reset() {
        if (namedValues != null) {
            namedValues.removeAllElements();
        }
        if (recentEntries != null) {
            recentEntries.removeAllElements();
        }
        if (itemsByCategory != null) {
            itemsByCategory.clear();
        }
        if (messages != null) {
            messages.clear();
        }
        if (entries != null) {
            entries.removeAllElements();
        }
        if (feedItems != null) {
            feedItems.removeAllElements();
        }
        if (pendingSubscribes != null) {
            pendingSubscribes.clear();
        }
        if (keywordSources != null) {
            keywordSources.removeAllElements();
        }
        if (enabledFeeds != null) {
            enabledFeeds.removeAllElements();
        }
        if (disabledFeeds != null) {
            disabledFeeds.removeAllElements();
        }

        // Cached images and descriptions go as well, and entryCount and the static feed counter
        // return to zero.
        ImageStore.getInstance().clearAll();
        DescriptionStore.getInstance().clearAll();
        resetEntryCount(0);
        feedCounter = 0;
    }

    /**
     * Unlike most accessors here, the trending sources and list-position accessors are not synchronized.
     */
    public final Vector getTrendingSources() {
        return trendingSources;
    }

    public final void setTrendingSources(Vector trendingSources) {
        this.trendingSources = trendingSources;
    }

    /**
     * Returns the live Vector, so changes made by the caller change this state.
     */
    public final synchronized Vector getNamedValues() {
        return namedValues;
    }

    public final synchronized void setNamedValues(Vector namedValues) {
        this.namedValues = namedValues;
    }

    /**
     * An empty or null current list is replaced by the argument Vector itself (not a copy);
     * otherwise its elements are appended one by one.
     */
    public final synchronized void addNamedValues(Vector namedValues) {
        if ((this.namedValues == null) || (this.namedValues.isEmpty())) {
            this.namedValues = namedValues;
        } else {
            for (int i = 0; i < namedValues.size(); i++) {
                this.namedValues.addElement(namedValues.elementAt(i));
            }
        }
    }

    public final synchronized boolean hasNamedValue(int targetVal) {
        if (namedValues == null) {
            return false;
        }
        for (int i = 0; i < namedValues.size(); i++) {
            NamedValue tmp = (NamedValue)namedValues.elementAt(i);
            if (tmp.getValue() == targetVal) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first NamedValue whose getValue() equals targetVal is updated; no match leaves
     * everything unchanged.
     */
    public final synchronized void setTimestamp(int targetVal, long timestamp) {
        if (namedValues == null) {
            return;
        }
        for (int i = 0; i < namedValues.size(); i++) {
            NamedValue tmp = (NamedValue)namedValues.elementAt(i);
            if (tmp.getValue() == targetVal) {
                tmp.setTimestamp(timestamp);
                return;
            }
        }
    }

    /**
     * Returns -1 both when no list is set and when no element matches.
     */
    public final synchronized long getTimestamp(int targetVal) {
        if (namedValues == null) {
            return -1;
        }
        for (int i = 0; i < namedValues.size(); i++) {
            NamedValue tmp = (NamedValue)namedValues.elementAt(i);
            if (tmp.getValue() == targetVal) {
                return tmp.getTimestamp();
            }
        }
        return -1;
    }

    /**
     * Builds NamedValues from the messages list, appending those not yet in the given
     * selection, and stores the result as the current NamedValues.
     */
    public final synchronized void buildNamedValues(Vector selected) {
        // Collects one NamedValue per distinct message code that is not already in the selection
        // and appends them to the selection Vector itself; e.g. messages with codes 3, 3, 5 and a
        // selection holding 5 give a selection of [5, 3]. Hashtable enumeration order decides the
        // order of the appended values.
        FeedSource tmp = null;
        try {
            Vector values = new Vector();
            for (Enumeration e = messages.elements(); e.hasMoreElements();) {
                tmp = ((FeedSource)e.nextElement());
                // skip messages without a code or text
                if (tmp == null || tmp.getCode() == -1 ||
                    tmp.getMessage() == null) {
                    continue;
                }
                boolean isInNv = false;
                if (selected != null && !selected.isEmpty()) {
                    for (int i = 0; i < selected.size(); i++) {
                        NamedValue nv = (NamedValue)selected.elementAt(i);
                        if (nv.getValue() == tmp.getCode()) {
                            isInNv = true;
                            break;
                        }
                    }
                }
                if (!isInNv) {
                    boolean contains = false;
                    for (int i = 0; i < values.size(); i++) {
                        NamedValue v = (NamedValue)values.elementAt(i);
                        if (v.getValue() == tmp.getCode()) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        values.addElement(new NamedValue(tmp.getMessage(), tmp.getCode(), false));
                    }
                }
            }
            if (selected == null) {
                selected = new Vector();
            }
            int i;
            for (i = 0; i < values.size(); i++) {
                selected.addElement(values.elementAt(i));
            }
        } catch (Exception e) {
            ;
        }
        FeedManager.getInstance().setNamedValues(selected);
    }

    /**
     * All of the book entries (Vector)
     */
    public final synchronized Vector getEntries() {
        return entries;
    }

    /**
     * All of the messages, keyed by their text (Hashtable)
     */
    public final synchronized Hashtable getMessages() {
        return messages;
    }

    /**
     * Messages are keyed by their text, so adding the same text replaces the earlier message. Only
     * a text the store does not hold yet is appended to it (at start the stored ids come back here).
     * A failed store append is ignored, so the store can lag behind memory.
     */
    public final synchronized void addMessage(FeedSource message) {
        if (messages == null) {
            messages = new Hashtable();
        }
        // put returns the earlier message under the same id, so a replacement ends here; a new id
        // already in the store is not appended a second time.
        if (messages.put(message.getId(), message) != null
                || FeedStore.getInstance().loadFeeds().contains(message.getId())) {
            return;
        }
        try {
            FeedStore.getInstance().appendFeed(message.getId());
        } catch (IOException e) {
            ;
        }
    }

    /**
     * Unlike addMessage's single append, this rewrites the whole stored id list from the remaining
     * keys; a failed write leaves the old list on disk.
     */
    public final synchronized void removeMessage(String key) {
        if (messages.containsKey(key)) {
            messages.remove(key);

            Enumeration keys = messages.keys();
            Vector keyList = new Vector();
            while (keys.hasMoreElements()) {
                keyList.addElement(keys.nextElement());
            }
            try {
                FeedStore.getInstance().saveFeeds(keyList);
            } catch (IOException e) {
                ;
            }
        }
        // Runs even when key was absent: with no messages left, the recent list is emptied, a
        // refresh is requested, and a browser screen shows notice 0.
        if (messages.isEmpty()) {
            clearRecent();
            FeedStatusManager.getInstance().requestRefresh();
            if (ScreenState.getCurrent() instanceof BrowserScreen) {
                BookshelfCanvas view = ((BrowserScreen)ScreenState.getCurrent()).getMainView();
                view.showNotice(0);
            }
        }
    }

    /**
     * Acts only when the category holds exactly one item: the NamedValue for that code is removed
     * if it is not active and that item's id equals message ignoring case.
     */
    public final synchronized void removeNamedValueIfMatch(int category, String message) {
        if (getItemsFor(category) == null || getItemsFor(category).size() != 1) {
            return;
        }
        Vector selected = this.getNamedValues();
        NamedValue match = null;
        for (int i = 0; selected != null && i < selected.size(); i++) {
            NamedValue check = (NamedValue)selected.elementAt(i);
            if (check.getValue() == category) {
                match = check;
                break;
            }
        }
        FeedSource val = ((FeedSource)this.getItemsFor(category).firstElement());
        if (match != null && !match.isActive()) {
            if (val.getId().equalsIgnoreCase(message)) {
                removeNamedValue(category);
            }
        }
    }

    private final synchronized void removeNamedValue(int value) {
        if (namedValues == null) {
            return;
        }
        for (int i = 0; i < namedValues.size(); i++) {
            NamedValue curr = (NamedValue)namedValues.elementAt(i);
            if (curr.getValue() == value) {
                namedValues.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Null for a category never stored or after clearItems().
     */
    public final synchronized Vector getItemsFor(int category) {
        return (Vector)this.itemsByCategory.get(new Integer(category));
    }

    /**
     * Every message whose code equals category and whose id is missing from items (ignoring case)
     * is inserted at the front of the caller's Vector, which is then stored; e.g. items [B] and
     * messages A and B with code 2 and C with code 4, for category 2, give [A, B].
     */
    public final synchronized void setItemsFor(int category, Vector items) {
        Vector tmp = items;
        Enumeration messages = this.getMessages().elements();
        while (messages.hasMoreElements()) {
            FeedSource m = (FeedSource)messages.nextElement();
            boolean contains = false;
            if (m.getCode() == category) {
                for (int i = 0; i < tmp.size(); i++) {
                    FeedSource tmpM = (FeedSource)tmp.elementAt(i);
                    if (tmpM.getId().equalsIgnoreCase(m.getId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    tmp.insertElementAt(m, 0);
                }
            }
        }
        this.itemsByCategory.put(new Integer(category), items);
    }

    public final synchronized void clearItems() {
        if (itemsByCategory != null) {
            itemsByCategory.clear();
        }
    }

    public final synchronized Vector getKeywordSources() {
        return keywordSources;
    }

    public final synchronized void setKeywordSources(Vector keywordSources) {
        this.keywordSources = keywordSources;
    }

    public final synchronized Vector getRecentEntries() {
        return recentEntries;
    }

    private final synchronized void clearRecent() {
        recentEntries.removeAllElements();
    }

    /**
     * Rebuilds the recent list from the first three entries, which are the newest ones.
     */
    private final synchronized void refillRecent() {
        clearRecent();
        if (entries.isEmpty()) {
            return;
        }
        int recentMax = 3;
        for (int i = 0; i < recentMax && i < entries.size(); i++) {
            FeedEntry br = (FeedEntry)entries.elementAt(i);
            recentEntries.addElement(br);
            if (recentEntries.size() == recentMax) {
                break;
            }
        }
    }

    /**
     * Inserts at the front and, once three were already held, drops index 3; e.g. [a, b, c] plus d
     * gives [d, a, b, c], then [d, a, b].
     */
    public final synchronized void addRecent(FeedEntry entry) {
        if (recentEntries.isEmpty()) {
            recentEntries.addElement(entry);
        } else if (recentEntries.size() == 1 || recentEntries.size() == 2) {
            recentEntries.insertElementAt(entry, 0);
        } else {
            recentEntries.insertElementAt(entry, 0);
            recentEntries.removeElementAt(3);
        }
    }

    /**
     * Id and title must both match exactly, case-sensitive.
     */
    public final synchronized boolean hasEntry(String id, String title) {
        if (entries.isEmpty()) {
            return false;
        }
        for (int i = 0; i < entries.size(); i++) {
            FeedEntry tmp = (FeedEntry)entries.elementAt(i);
            if (tmp.getId().equals(id) && tmp.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An entry whose feed name has no message is dropped without notice; otherwise it goes to the
     * front, the listener hears onOpen unless a DisplayState screen is current, and the count
     * rises by one. The recent list is not updated here.
     */
    public final synchronized void addEntry(final FeedEntry entry) {
        FeedSource msg = (FeedSource)messages.get(entry.getFeedName());
        if (msg == null) {
            return;
        }
        messages.put(entry.getFeedName(), msg);
        entries.insertElementAt(entry, 0);
        if (!(ScreenState.getCurrent() instanceof DisplayState) && listener != null) {
            listener.onOpen(entry);
        }
        // Also requests a status refresh and, if the service is not dismissed, may show the
        // welcome view.
        setNoticeShown(true);
        incrementEntryCount();
    }

    public final synchronized void addFeedItem(FeedItem item) {
        feedItems.addElement(item);
    }

    public final synchronized Vector getFeedItems() {
        return feedItems;
    }

    public final synchronized void clearFeedItems() {
        feedItems.removeAllElements();
    }

    public final static int getMaxEntries() {
        return maxEntries;
    }

    public final synchronized int getEntryCount() {
        return entryCount;
    }

    private final synchronized void resetEntryCount(int val) {
        entryCount = 0;
    }

    private final synchronized void incrementEntryCount() {
        entryCount++;
    }

    private final synchronized void decrementEntryCount() {
        entryCount--;
    }

    private final synchronized void subtractEntryCount(int val) {
        entryCount -= val;
    }

    /**
     * The oldest entry is removed; if it has a listener it is only marked cancelled, otherwise its
     * stored image and description are deleted. The recent list is then rebuilt.
     */
    public final synchronized void removeLastEntry() {
        if (entries.size() > 0) {
            FeedEntry last = (FeedEntry)entries.elementAt(entries.size() - 1);
            if (last.getListener() != null) {
                last.markCancelled();
            } else {
                last.deleteImage();
                last.deleteDescription();
            }
            entries.removeElement(last);
            decrementEntryCount();
            refillRecent();
        }
    }

    /**
     * Matches are collected first and removed in a second pass, so removing does not shift the
     * loop's indexes; names are compared case-sensitively.
     */
    public final synchronized void removeEntriesFor(String name) {
        Vector tmp = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            FeedEntry remove = (FeedEntry)entries.elementAt(i);

            if (remove.getFeedName().equals(name)) {
                tmp.addElement(remove);
            }
        }
        if (tmp.isEmpty()) {
            return;
        }
        for (int i = 0; i < tmp.size(); i++) {
            FeedEntry entry = (FeedEntry)tmp.elementAt(i);

            entry.deleteDescription();
            entry.deleteImage();
            entries.removeElement(entry);
            if (!(ScreenState.getCurrent() instanceof DisplayState) && listener != null) {
                listener.onClose(entry);
            }
        }
        // The count drops by the number of entries removed, and the recent list is rebuilt from
        // what is left.
        subtractEntryCount(tmp.size());
        refillRecent();
    }

    public final synchronized boolean hasMessage(String key) {
        if (messages.containsKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * A second put under the same key replaces the earlier source id.
     */
    public final synchronized void putPendingSubscribe(String key, String sourceId) {
        if (pendingSubscribes == null) {
            pendingSubscribes = new Hashtable();
        }
        pendingSubscribes.put(key, sourceId);
    }

    public final synchronized boolean hasPendingSubscribe(String key) {
        if (pendingSubscribes == null) {
            return false;
        }
        if (pendingSubscribes.containsKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * Searches the source-id values, not the keys.
     */
    public final synchronized boolean isSubscribePending(String sourceId) {
        if (pendingSubscribes != null) {
            for (Enumeration e = pendingSubscribes.elements(); e.hasMoreElements();) {
                String curr = (String)e.nextElement();
                if (curr.equals(sourceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * putPendingSubscribe must have run first, because only it creates the table; the same holds
     * for removePendingSubscribe.
     */
    public final synchronized String getPendingSubscribe(String key) {
        return (String)pendingSubscribes.get(key);
    }

    public final synchronized void removePendingSubscribe(String key) {
        if (pendingSubscribes.containsKey(key)) {
            pendingSubscribes.remove(key);
        }
    }

    public final synchronized void putPendingUnsubscribe(String key, String sourceId) {
        if (pendingUnsubscribes == null) {
            pendingUnsubscribes = new Hashtable();
        }
        pendingUnsubscribes.put(key, sourceId);
    }

    public final synchronized void incrementNewItemCount() {
        newItemCount++;
    }

    public final synchronized int getNewItemCount() {
        return newItemCount;
    }

    /**
     * Always sets zero; the argument is not read, and resetEntryCount behaves the same way.
     */
    public final synchronized void resetNewItemCount(int val) {
        newItemCount = 0;
    }

    public final synchronized boolean hasPendingUnsubscribe(String key) {
        if (pendingUnsubscribes == null) {
            return false;
        }
        if (pendingUnsubscribes.containsKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * putPendingUnsubscribe must have run first, since only it creates the table.
     */
    public final synchronized String getPendingUnsubscribe(String key) {
        return (String)pendingUnsubscribes.get(key);
    }

    public final synchronized void removePendingUnsubscribe(String key) {
        if (pendingUnsubscribes.containsKey(key)) {
            pendingUnsubscribes.remove(key);
        }
    }

    public final int getListCount() {
        return listCount;
    }

    public final void setListCount(int listCount) {
        this.listCount = listCount;
    }

    public final int getListOffset() {
        return listOffset;
    }

    public final void setListOffset(int listOffset) {
        this.listOffset = listOffset;
    }

    public final void setWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public final void setHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Stores the flag and requests a status refresh on every call; only a true value with the
     * service not dismissed and a browser screen current shows the welcome view.
     */
    public final synchronized void setNoticeShown(boolean noticeShown) {
        if (noticeShown && !ReaderService.getInstance().isDismissed()) {
            if (ScreenState.getCurrent() instanceof BrowserScreen) {
                BookshelfCanvas view = ((BrowserScreen)ScreenState.getCurrent()).getMainView();
                view.showWelcome();
            }
        }
        this.noticeShown = noticeShown;
        FeedStatusManager.getInstance().requestRefresh();
    }

    public final synchronized boolean isNoticeShown() {
        return noticeShown;
    }

    /**
     * Only setting true calls resumeIfReady(). Clearing the flag calls nothing. resumeIfReady runs
     * outside this lock, since ReaderService.reset clears the flag while holding the service's.
     */
    public final void setSuspended(boolean suspended) {
        synchronized (this) {
            this.suspended = suspended;
        }
        if (suspended) {
            ReaderService.getInstance().resumeIfReady();
        }
    }

    public final synchronized boolean isSuspended() {
        return suspended;
    }

}
