/*
 * Acts as the app's single shared service: it owns the messaging session, the connection mode,
 * version checks, location lookup and every HTTP fetch for feeds, sources, places and categories.
 * initialize builds the one instance; connect opens and initializes the session and registers this
 * object for all session callbacks. A network event 2 moves mode 0 to 1 and calls resumeIfReady,
 * and startSession then asks for subscribed channels. onItems filters the returned channels and
 * fetches their sources in batches, while onItem and onFailure hand published JSON to FeedParser.
 * Fetches run only while mode is 0 or 1, and reset sets 2; package-level static accessors let
 * worker threads reach private state.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.location.LocationUtil;
import com.nokia.mid.ui.badge.Badge;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class ReaderService implements StanzaListener, ItemsListener, NetworkListener, ErrorListener, ChangeListener
{
    /**
     * The single instance, set by initialize; getInstance returns null until initialize has run.
     */
    public static ReaderService instance;
    private MessageSession session = null;
    /**
     * Connection mode: 0 while connecting, 1 once online (network event 2), 2 after reset,
     * shutdown or an update prompt, -1 after a failed connect. Source fetches and batch loops
     * check for 0 or 1 and stop otherwise.
     */
    private int mode = 0;
    private FeedManager sourceStore;
    /**
     * Starts as the configured update URI; isUpdateRequired replaces it with each NextUpdateURI
     * that differs from it, so later checks start from the last URI the server named.
     */
    private String updateUri;
    /**
     * Becomes true only after isUpdateRequired has parsed a full version document whose
     * NextUpdateURI matched the URI just fetched.
     */
    private boolean versionChecked = false;
    private String version;
    public static String referrerTag;
    /**
     * Bare JID that a subscribed channel must match in onItems for its feed to be fetched;
     * serviceJid is built from the same value.
     */
    private final String readerJid = ReaderConfig.getInstance().getReaderJid();
    private Jid serviceJid = new Jid(readerJid);
    private boolean showBanner = false;
    /**
     * Feed id of the banner; onItems skips it, startSession subscribes to it when showBanner is
     * set, and onOpened fetches one item from it.
     */
    private String homeFeedId;
    /**
     * Channel string set through setPendingFeed; onOpened compares an opened channel to it,
     * ignoring case, before fetching the home feed item.
     */
    private String pendingFeed;
    /**
     * Empty or null means getStatusText reports "Connecting...".
     */
    private String statusText = "";
    private String subtitle = "";
    private String detail;
    private FeedParser feedParser = null;
    /**
     * Status of the latest HTTP request by any method or worker thread, -1 before any request;
     * reverseGeocode resets it to -1 before its own call.
     */
    private int responseCode = -1;
    /**
     * country, city and region are written only by reverseGeocode, and only when both the geocoded
     * country and city are non-empty.
     */
    private String country;
    private String city;
    private String region;
    private String lastLanguage = "";
    /**
     * -1 in either coordinate means no fix has been stored, and isLocationChanged then reports a
     * change for any new fix.
     */
    private double latitude = -1;
    private double longitude = -1;
    /**
     * Created on first use; holds at most five cell ids, oldest first.
     */
    private Vector cellIds = null;
    private boolean locationKnown = false;
    /**
     * Chooses ListLoadThread over FeedRefreshThread in connect, and creating the startup file over
     * reading saved data in onNetworkEvent.
     */
    private boolean freshInstall = false;
    private boolean firstRun = true;
    /**
     * 1 means an update is required; setState(1) also asks FeedStatusManager for a refresh.
     */
    private int updateState = 0;
    /**
     * Null until isUpdateRequired parses a version document: key holds the version, timestamp the
     * absolute expiry in milliseconds, value the Link text and label the NextUpdateURI.
     */
    private ItemData versionInfo = null;
    /**
     * Absolute time in milliseconds after which the directory is stale; -1 means unknown, and
     * readCategoriesResponse sets it from response headers.
     */
    private long directoryExpiry = -1;
    private long dailyReportDue = -1;
    /**
     * REST endpoint names are appended straight to this prefix, as in baseUrl +
     * "ItemsBySources?feedIDs=...".
     */
    public static String baseUrl = ReaderConfig.getInstance().getReaderRestUrl();
    /**
     * Recreated on each showUpdateRequired call and attached to the alert, whose listener is the
     * screen that was current then.
     */
    public Command okCommand;
    private boolean dismissed = false;
    private boolean started = false;
    /**
     * "-1" until setUserId stores an id.
     */
    private String userId = "-1";
    /**
     * Monitor shared with worker threads through lockOf; release and shutdown clear waiting and
     * notifyAll on it, so a thread waiting here wakes and can see isWaiting return false.
     */
    private Object lock = new Object();
    /**
     * Set true in onNetworkEvent when the service goes online, just before DailyReportScheduler
     * starts.
     */
    private boolean waiting;

    public static void initialize()
    {
        // Not synchronized, so the first call must complete before other threads call getInstance.
        if(ReaderService.instance == null)
        {
            ReaderService.instance = new ReaderService();
        }
    }

    private ReaderService()
    {
        super();
        homeFeedId = ReaderConfig.getInstance().getBannerId();
        showBanner = ReaderConfig.getInstance().isShowBanner();
        version = ReaderConfig.getInstance().getVersion();
        updateUri = ReaderConfig.getInstance().getUpdateUrl();
        // referrerTag is static and is sent as the referrer parameter on REST calls; a version of
        // "1.2" gives "S40Readerv1.2".
        referrerTag = "S40Readerv" + version;
        sourceStore = FeedManager.getInstance();
        feedParser = FeedParser.getInstance();
    }

    public static ReaderService getInstance()
    {
        return ReaderService.instance;
    }

    /**
     * Closes the session without calling disconnect and leaves mode as it is, unlike reset.
     */
    public final void release()
    {
        if(session != null)
        {
            session.close();
            session = null;
        }

        // Wakes any thread blocked on lock so it can observe waiting as false.
        synchronized(lock)
        {
            waiting = false;
            lock.notifyAll();
        }
    }

    public final void showUpdateRequired()
    {
        // The progress indicator is hidden first so it does not remain on screen behind the modal
        // alert.
        if(ScreenState.getCurrent() instanceof BrowserScreen)
        {
            final BrowserScreen browserScreen = (BrowserScreen)ScreenState.getCurrent();
            browserScreen.hideProgress();
        }

        // updateState is written directly here, not through setState, so no extra status refresh
        // comes from it; setMode(2) requests one and stops fetch loops that test for mode 0 or 1.
        updateState = 1;
        setMode(2);
        String title = "Update required";
        String message = "Please update the app by pressing OK";
        Alert alert = new Alert(title);
        alert.setString(message);
        // -2 is Alert.FOREVER, so the alert stays until the user picks the command.
        alert.setTimeout(-2);
        okCommand = new Command("Ok", Command.OK, 1);
        alert.addCommand(okCommand);
        // The current screen must implement CommandListener, or this cast throws
        // ClassCastException.
        alert.setCommandListener((CommandListener)ScreenState.getCurrent());
        LCDUIUtils.setCurrent(Display.getDisplay(ReaderMIDlet.getInstance()), alert, "");
    }

    public final void setState(int newState)
    {
        updateState = newState;
        if(updateState == 1)
        {
            FeedStatusManager.getInstance().requestRefresh();
        }
    }

    public final int getState()
    {
        return updateState;
    }

    public final void setFirstRun(boolean b)
    {
        firstRun = b;
    }

    public final boolean isFirstRun()
    {
        return firstRun;
    }

    public final synchronized void connect(boolean force) throws MbException
    {
        boolean initialized = false;

        // Unless forced, cached images and descriptions are cleared and a loader thread starts
        // before the session check, so content reloads even when a session already exists. The
        // fresh-install flag picks the list loader over the feed refresh.
        if(!force)
        {
            ImageStore.getInstance().clearAll();
            DescriptionStore.getInstance().clearAll();
            if(freshInstall)
            {
                new ListLoadThread(this).start();
            }
            else
            {
                new FeedRefreshThread(this).start();
            }
        }

        // A forced call skips this return and reopens a session even when one exists; an unforced
        // call with a live session returns after starting the loader thread above.
        if(session != null && !force)
        {
            return;
        }

        try
        {
            session = SessionFactory.connect("ponu.mb.nokia.com", "com.nokia.mb.ponu");
        }
        catch(MbException e)
        {
            // Reason 10 clears session; any other reason leaves session as it was before the call
            // and the exception is not rethrown.
            if(e.getReason() == 10)
            {
                session = null;
            }
        }

        if(session != null)
        {
            // This object receives results, connection status, point-to-point messages, pub-sub
            // items and subscribed-channel lists from the session.
            session.setResultListener(this);
            session.setConnectionStatusListener(this);
            session.setPointToPointListener(this);
            session.setPubSubListener(this);
            session.setSubscribedChannelsListener(this);
        }

        if(session != null)
        {
            try
            {
                // initialized becomes true only when this call returns normally; every exception
                // from it, whatever the reason, is swallowed.
                session.initialize(ReaderMIDlet.getInstance(), "/com-nokia-mb-ponu-jme-s40-1_for_com-nokia-mb-client-jme-s40-2.epk");
                initialized = true;
            }
            catch(MbException e)
            {
                if(e.getReason() != 9)
                {
                    e.getReason();
                }
            }
            catch(Exception ex)
            {
            }
        }

        if(!initialized)
        {
            // reset closes the session and sets mode 2, and mode is then moved to -1 so the
            // offline state is what the UI sees.
            reset();
            setMode(-1);
            if(ScreenState.getCurrent() instanceof BrowserScreen)
            {
                final BrowserScreen browserDisplayable = (BrowserScreen)ScreenState.getCurrent();
                final BookshelfCanvas bookshelfView = browserDisplayable.getMainView();
                // Notice 3 is shown, directory commands are removed and the go-online command is
                // offered, so the user can retry through reconnect.
                bookshelfView.showNotice(3);
                bookshelfView.removeDirectoryCommands();
                bookshelfView.showGoOnlineCommand();
            }
        }
    }

    public final boolean checkForUpdate()
    {
        // Runs the blocking HTTP version check on the caller's thread.
        boolean updateRequired = isUpdateRequired();
        if(updateRequired)
        {
            // On a DisplayState screen no alert is shown: only the flags change, and setState(1)
            // asks for a status refresh.
            if(ScreenState.getCurrent() instanceof DisplayState)
            {
                setState(1);
                setMode(2);
            }
            else
            {
                showUpdateRequired();
            }
        }

        return updateRequired;
    }

    public final synchronized void reconnect()
    {
        // Notice 1 is shown and the go-online command hidden before connect(false), which clears
        // caches, starts a loader thread and opens a session if none exists.
        if(ScreenState.getCurrent() instanceof BrowserScreen)
        {
            final BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
            final BookshelfCanvas canvas = browser.getMainView();
            canvas.showNotice(1);
            canvas.hideGoOnlineCommand();
        }

        try
        {
            // connect is also synchronized on this object; Java monitors are reentrant, so this
            // nested call does not block.
            connect(false);
        }
        catch(MbException e)
        {
            e.printStackTrace();
        }
    }

    public final synchronized void shutdown()
    {
        // Mode 2 is set before anything else so running fetch loops stop at their next mode check.
        setMode(2);
        if(ScreenState.getCurrent() instanceof BrowserScreen)
        {
            BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
            BookshelfCanvas canvas = browser.getMainView();
            canvas.clearOpenedItem();
            canvas.showNotice(2);
            canvas.removeDirectoryCommands();
            canvas.showGoOnlineCommand();
        }

        synchronized(lock)
        {
            waiting = false;
            lock.notifyAll();
        }
        // Background tasks are stopped before reset disconnects the session.
        TaskQueue.getInstance().stop();
        reset();
    }

    private static HttpConnection openConnection(String url, String method) throws IOException
    {
        // Every REST request goes through here, either directly or through openConnectionFor, so
        // all carry the same method setting and User-Agent header.
        HttpConnection connection = (HttpConnection)Connector.open(url);
        connection.setRequestMethod(method);
        connection.setRequestProperty("User-Agent",
                                      "Profile/MIDP-1.0 Configuration/CLDC-1.0");
        return connection;
    }

    public final boolean isUpdateRequired()
    {
        // Loops only while each fetched document names a different NextUpdateURI; any failure
        // returns false at once.
        while(true)
        {
            HttpConnection connection = null;
            DataInputStream input = null;
            boolean hasRequiredContent = false;
            try
            {
                connection = openConnection(updateUri, "GET");
                responseCode = connection.getResponseCode();
                // Only a 200 response is parsed; any other status leaves hasRequiredContent false
                // and the method returns false.
                if(responseCode == 200)
                {
                    input = ((InputConnection)connection).openDataInputStream();
                    try
                    {
                        {
                            versionInfo = new ItemData();
                            final InputStream in = input;
                            final InputStreamReader reader = new InputStreamReader(in);
                            final XmlParser parser = new XmlParser();
                            parser.setInput(reader);
                            // Elements must arrive in a fixed order: xml, Version, ExpiresInHours,
                            // DeviceFamily with Name, Platform and Link, the DeviceFamily end,
                            // then NextUpdateURI. A require mismatch throws, and the catch below
                            // turns that into a false result.
                            parser.nextEvent();
                            parser.require(2, null, "xml");
                            parser.nextEvent();
                            parser.require(2, null, "Version");
                            String key = parser.nextText();
                            versionInfo.key = key;
                            parser.nextEvent();
                            parser.require(2, null, "ExpiresInHours");
                            String expiresInHours = parser.nextText();
                            // The cast to long comes before the multiply so large values do not
                            // overflow int: "24" gives now plus 86,400,000 ms, and "1000" gives
                            // 3,600,000,000 ms, which exceeds the int range.
                            long timestamp = System.currentTimeMillis() +
                                             ((long)Integer.parseInt(expiresInHours) * 3600000L);
                            versionInfo.timestamp = timestamp;
                            parser.nextEvent();
                            parser.require(2, null, "DeviceFamily");
                            parser.nextEvent();
                            parser.require(2, null, "Name");
                            parser.nextText();
                            parser.nextEvent();
                            parser.require(2, null, "Platform");
                            parser.nextText();
                            parser.nextEvent();
                            parser.require(2, null, "Link");
                            String value = parser.nextText();
                            versionInfo.value = value;
                            parser.nextEvent();
                            // Type 3 is required here, at DeviceFamily's close, where every other
                            // require asks for type 2.
                            parser.require(3, null, "DeviceFamily");
                            parser.nextEvent();
                            parser.require(2, null, "NextUpdateURI");
                            String label = parser.nextText();
                            versionInfo.label = label;
                            GestureHandle.closeInputStream(in);
                            hasRequiredContent = true;
                        }
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }
            catch(Exception e)
            {
            }
            finally
            {
                GestureHandle.closeConnection(connection);
                GestureHandle.closeInputStream(input);
            }

            // Covers a non-200 status, an I/O error and a parse error alike; versionChecked keeps
            // its earlier value in these cases.
            if(!hasRequiredContent)
            {
                return false;
            }

            // A differing URI becomes updateUri and the loop fetches from it: if URI A names B, B
            // is fetched, and if B names itself (ignoring case) the loop ends.
            if(!versionInfo.label.equalsIgnoreCase(updateUri))
            {
                updateUri = versionInfo.label;
            }
            else
            {
                break;
            }
        }

        versionChecked = true;
        // An update is required only when a version was parsed and it is newer than the configured
        // one by isNewerVersion.
        if(versionInfo.key == null || !isNewerVersion(version, versionInfo.key))
        {
            return false;
        }

        return true;
    }

    private static boolean isNewerVersion(String current, String latest)
    {
        // Both versions are split on dots, and the parts are compared as integers from left to
        // right.
        String[] currentVersion = Codec.split(current, ".");
        String[] targetVersion = Codec.split(latest, ".");
        boolean updateAvailable = false;

        // Different part counts never count as newer: "1.2" against "1.2.1" gives false.
        if(currentVersion.length != targetVersion.length)
        {
            return false;
        }

        try
        {
            // The first unequal part decides: "1.4.2" against "1.5.0" meets 1 = 1, then 4 < 5, and
            // gives true, while "2.0" against "1.9" breaks at 2 > 1 and gives false.
            for(int i = 0; i < currentVersion.length; ++i)
            {
                int currentNumber = Integer.parseInt(currentVersion[i]);
                int targetNumber = Integer.parseInt(targetVersion[i]);
                if(currentNumber < targetNumber)
                {
                    updateAvailable = true;
                    break;
                }
                if(currentNumber == targetNumber)
                {
                    continue;
                }
                break;
            }
        }
        catch(Exception e)
        {
        }

        return updateAvailable;
    }

    public final void onClosed(TextKey channel)
    {
        String feedId = null;
        // A pending subscribe for the channel takes precedence; only one of the two pending
        // records is consumed per call.
        if(sourceStore.hasPendingSubscribe(channel.toString()))
        {
            feedId = sourceStore.getPendingSubscribe(channel.toString());
            sourceStore.removePendingSubscribe(channel.toString());
        }
        else if(sourceStore.hasPendingUnsubscribe(channel.toString()))
        {
            feedId = sourceStore.getPendingUnsubscribe(channel.toString());
            sourceStore.removePendingUnsubscribe(channel.toString());
        }
        // Whichever pending operation matched, the feed's message and stored entries are dropped;
        // a channel with neither pending record changes nothing.
        if(feedId != null)
        {
            sourceStore.removeMessage(feedId);
            sourceStore.removeEntriesFor(feedId);
        }
    }

    public final synchronized void onOpened(TextKey channel)
    {
        // A pending subscribe starts an asynchronous source fetch for that one feed, and the
        // pending record is removed after the thread starts.
        if(sourceStore.hasPendingSubscribe(channel.toString()))
        {
            final String feedId = sourceStore.getPendingSubscribe(channel.toString());
            String[] feeds = new String[] {feedId};
            fetchSources(feeds, true);
            sourceStore.removePendingSubscribe(channel.toString());
        }
        else if(sourceStore.hasPendingUnsubscribe(channel.toString()))
        {
            // A pending unsubscribe removes the feed's data just as onClosed does.
            String feedId = sourceStore.getPendingUnsubscribe(channel.toString());
            sourceStore.removeMessage(feedId);
            sourceStore.removeEntriesFor(feedId);
            sourceStore.removePendingUnsubscribe(channel.toString());
        }
        else
        {
            // With nothing pending, the whole channel string is compared to pendingFeed; a match
            // fetches one item of the home feed on a worker thread.
            String channelId = channel.toString();
            if(pendingFeed != null && pendingFeed.equalsIgnoreCase(channelId))
            {
                final String[] feedIds = new String[] {homeFeedId};
                fetchItems(feedIds, 1, true);
            }
        }
    }

    public final void onFailure(Stanza error)
    {
        // Error stanzas that carry an extension payload go through the same publish handling as
        // items; one without an extension is ignored.
        if(error.getExtension() != null)
        {
            final MessagePayload payload = error.getExtension();
            final long timestamp = error.getTimestamp();
            final String message = payload.value;
            handlePublishMessage(message, timestamp);
        }
    }

    /**
     * Synchronized, so items from onItem and onFailure are parsed one at a time. Only the
     * "publish" action reaches the parser; "error", and a message that is not JSON or has no
     * action, return early. The timestamp is not used.
     */
    private synchronized void handlePublishMessage(String message, long timestamp)
    {
        JsonMap jsonObj = null;
        String action = null;
        JsonMap data = null;

        try
        {
            jsonObj = new JsonMap(message);
        }
        catch(JsonAccessException e)
        {
            return;
        }

        try
        {
            action = jsonObj.getString("action");
        }
        catch(JsonAccessException e)
        {
            return;
        }

        if(action.equalsIgnoreCase("error"))
        {
            return;
        }

        try
        {
            // A missing "data" object leaves data null, which still reaches parseJsonItem for a
            // "publish" action, and any exception from it is swallowed.
            data = jsonObj.getObject("data");
        }
        catch(JsonAccessException e)
        {
        }

        if(action.equalsIgnoreCase("publish"))
        {
            try
            {
                feedParser.parseJsonItem(data);
            }
            catch(Exception e)
            {
            }
        }
    }

    public final void fetchCategories(String country, String city, String region)
    {
        // Returns at once; the loading runs on a CategoriesLoader thread.
        new CategoriesLoader(this, country, city, region).start();
    }

    public final void fetchSources(final String[] items, boolean async)
    {
        // true runs the fetch on a new SourcesFetchThread; false blocks the caller until the
        // request and parse finish.
        if(async)
        {
            new SourcesFetchThread(this, items).start();
        }
        else
        {
            fetchSourcesByIds(items);
        }
    }

    public final void fetchSourcesByIds(String[] feeds)
    {
        HttpConnection connection = null;
        DataInputStream input = null;
        String encoding = null;
        String feedIds = "";
        // Ids are joined with commas without URL encoding: {"12","34","56"} gives "12,34,56".
        for(int i = 0; i < feeds.length; ++i)
        {
            feedIds = feedIds + feeds[i];
            if(i != feeds.length - 1)
            {
                feedIds = feedIds + ",";
            }
        }

        // Mode is read from the shared instance; outside modes 0 and 1 no request is made, though
        // the id list has already been built.
        if(instance.mode != 1 && instance.mode != 0)
        {
            return;
        }

        try
        {
            final String url = baseUrl + "SourcesByFeedIDs?feedIDs=" + feedIds + "&referrer=" + referrerTag;
            connection = openConnection(url, "GET");
            responseCode = connection.getResponseCode();
            if(responseCode == 200)
            {
                input = connection.openDataInputStream();
                Hashtable headers = new Hashtable();
                // Headers are read by index until a null key appears; a repeated header name keeps
                // its last value.
                for(int i = 0; ; ++i)
                {
                    String key = connection.getHeaderFieldKey(i);
                    String value = connection.getHeaderField(i);
                    if(key == null)
                    {
                        break;
                    }
                    headers.put(key, value);
                }

                // The Hashtable lookup is case-sensitive, so only a key returned as exactly
                // "content-type" is found; otherwise encoding stays null.
                if(headers.containsKey("content-type"))
                {
                    String contentType = (String)headers.get("content-type");
                    // Everything after "charset=" becomes the encoding: "text/xml; charset=UTF-8"
                    // gives "UTF-8".
                    int pos = contentType.indexOf("charset=");
                    if(pos != -1)
                    {
                        encoding = contentType.substring(pos + 8);
                    }
                }

                try
                {
                    // Parse errors are swallowed and no retry follows.
                    feedParser.parseAndFetchEntries(input, encoding);
                }
                catch(Exception e)
                {
                }
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            GestureHandle.closeConnection(connection);
            GestureHandle.closeInputStream(input);
        }
    }

    public final void fetchPlaces(String country, String city, String region, int category,
                                  boolean async)
    {
        // true runs on a PlacesFetchThread; false blocks the caller.
        if(async)
        {
            new PlacesFetchThread(this, country, city, region, category).start();
        }
        else
        {
            fetchPlacesNow(country, city, region, category);
        }
    }

    public final void fetchPlacesNow(String country, String city, String region, int category)
    {
        HttpConnection connection = null;
        DataInputStream input = null;
        String language = null;
        // The current language must be at least two characters, since this substring runs outside
        // the try: "en-US" gives "en".
        String languageId = Codec.currentLanguage();
        language = languageId.substring(0, 2);
        boolean unsupportedCountry = false;
        String query = null;
        try
        {
            // All three "-1" values mean no location: the international English list is asked for,
            // with count 3 for the home list (category -1) or 100 for one category.
            if(country.equalsIgnoreCase("-1") && city.equalsIgnoreCase("-1") &&
                    region.equalsIgnoreCase("-1"))
            {
                if(category == -1)
                {
                    query = baseUrl +
                            "SourcesByPlace?country=international&lang=en&count=3&referrer=" +
                            referrerTag;
                }
                else
                {
                    query = baseUrl +
                            "SourcesByPlace?country=international&lang=en&count=100&referrer=" +
                            referrerTag + "&categories=" + category;
                }
                // Marks this as the no-location request, so a 204 skips the narrower retry and
                // goes to the international fallback.
                unsupportedCountry = true;
            }
            else if(category == -1)
            {
                // Only the United States, Canada and Australia add region to the query and to
                // accuracy; other countries use city, country and international only.
                if(isSupportedCountry(country))
                {
                    query = baseUrl + "SourcesByPlace?country=" + Codec.encode(country) + "&region=" +
                            Codec.encode(region) + "&city=" + Codec.encode(city) + "&lang=" +
                            language +
                            "&accuracy=city,region,country,international&count=3&referrer=" +
                            referrerTag;
                }
                else
                {
                    query = baseUrl + "SourcesByPlace?country=" + Codec.encode(country) + "&city=" +
                            Codec.encode(city) + "&lang=" + language +
                            "&accuracy=city,country,international&count=3&referrer=" + referrerTag;
                }
            }
            else if(isSupportedCountry(country))
            {
                // A category request asks for 100 sources, where the home list (category -1) asks
                // for 3.
                query = baseUrl + "SourcesByPlace?country=" + Codec.encode(country) + "&region=" +
                        Codec.encode(region) + "&city=" + Codec.encode(city) + "&lang=" + language +
                        "&accuracy=city,region,country,international&categories=" + category +
                        "&count=100&referrer=" + referrerTag;
            }
            else
            {
                query = baseUrl + "SourcesByPlace?country=" + Codec.encode(country) + "&city=" +
                        Codec.encode(city) + "&lang=" + language +
                        "&accuracy=city,country,international&categories=" + category +
                        "&count=100&referrer=" + referrerTag;
            }

            connection = openConnection(query, "GET");
            responseCode = connection.getResponseCode();
            // The place list is parsed only from a 200 response; anything else goes through the
            // fallback chain below.
            if(responseCode == 200)
            {
                input = connection.openDataInputStream();
                readFeedResponse(connection, input);
            }
            else
            {
                GestureHandle.closeConnection(connection);
                // A 204 for a located request retries one level wider, without city. For example,
                // "Canada", region "ca-on", city "Toronto", category 5: first the city-level
                // query, then on 204 the region-level one, then the international category query,
                // then the empty result.
                if(responseCode == 204 && !unsupportedCountry)
                {
                    query = null;
                    if(category == -1)
                    {
                        if(isSupportedCountry(country))
                        {
                            query = baseUrl + "SourcesByPlace?country=" + Codec.encode(country) +
                                    "&region=" + Codec.encode(region) + "&lang=" + language +
                                    "&accuracy=region,country,international&count=3&referrer=" +
                                    referrerTag;
                        }
                        else
                        {
                            query = baseUrl + "SourcesByPlace?country=" + Codec.encode(country) +
                                    "&lang=" + language +
                                    "&accuracy=country,international&count=3&referrer=" + referrerTag;
                        }
                    }
                    else if(isSupportedCountry(country))
                    {
                        query = baseUrl + "SourcesByPlace?country=" + Codec.encode(country) +
                                "&region=" + Codec.encode(region) + "&lang=" + language +
                                "&accuracy=region,country,international&categories=" + category +
                                "&count=100&referrer=" + referrerTag;
                    }
                    else
                    {
                        query = baseUrl + "SourcesByPlace?country=" + Codec.encode(country) +
                                "&lang=" + language + "&accuracy=country,international&categories=" +
                                category + "&count=100&referrer=" + referrerTag;
                    }

                    // The connection was already closed above; it is closed again before reuse.
                    GestureHandle.closeConnection(connection);
                    connection = openConnection(query, "GET");
                    responseCode = connection.getResponseCode();
                    if(responseCode != 200)
                    {
                        GestureHandle.closeConnection(connection);
                        query = baseUrl +
                                "SourcesByPlace?country=international&lang=en&count=100&referrer=" +
                                referrerTag + "&categories=" + category;
                        connection = openConnection(query, "GET");
                        responseCode = connection.getResponseCode();
                        if(responseCode != 200)
                        {
                            GestureHandle.closeConnection(connection);
                            // Only on a feed list or search screen is the failure shown, by
                            // pushing a detail screen for the category.
                            if(ScreenState.getCurrent() instanceof FeedListScreen ||
                                    ScreenState.getCurrent() instanceof SearchScreen)
                            {
                                // An empty list with an expiry 600,000 ms (ten minutes) ahead
                                // keeps isCategoryStale false for that time.
                                sourceStore.setTimestamp(category,
                                                              System.currentTimeMillis() + 600000L);
                                final Vector values = new Vector();
                                sourceStore.setItemsFor(category, values);
                                final ItemDetailScreen detailScreen = new ItemDetailScreen(category);
                                ScreenState.getCurrent().push(detailScreen);
                            }
                        }
                        else
                        {
                            input = connection.openDataInputStream();
                            readFeedResponse(connection, input);
                        }
                    }
                    else
                    {
                        input = connection.openDataInputStream();
                        readFeedResponse(connection, input);
                    }
                }
                else
                {
                    // Any other status, and a 204 for the no-location request, go straight to one
                    // international category request.
                    query = baseUrl +
                            "SourcesByPlace?country=international&lang=en&count=100&referrer=" +
                            referrerTag + "&categories=" + category;
                    connection = openConnection(query, "GET");
                    responseCode = connection.getResponseCode();
                    if(responseCode != 200)
                    {
                        GestureHandle.closeConnection(connection);
                        if(ScreenState.getCurrent() instanceof FeedListScreen ||
                                ScreenState.getCurrent() instanceof SearchScreen)
                        {
                            sourceStore.setTimestamp(category,
                                                          System.currentTimeMillis() + 600000L);
                            final Vector values = new Vector();
                            sourceStore.setItemsFor(category, values);
                            final ItemDetailScreen detailScreen = new ItemDetailScreen(category);
                            ScreenState.getCurrent().push(detailScreen);
                        }
                    }
                    else
                    {
                        input = connection.openDataInputStream();
                        readFeedResponse(connection, input);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Network or parse failures push the detail screen on those two screens but set
            // neither timestamp nor list for the category.
            if(ScreenState.getCurrent() instanceof FeedListScreen ||
                    ScreenState.getCurrent() instanceof SearchScreen)
            {
                final ItemDetailScreen detailScreen = new ItemDetailScreen(category);
                ScreenState.getCurrent().push(detailScreen);
            }
        }
        finally
        {
            GestureHandle.closeConnection(connection);
            GestureHandle.closeInputStream(input);
        }
    }

    private void readFeedResponse(HttpConnection connection, InputStream input) throws IOException
    {
        String encoding = null;
        long timestamp = -1;
        Hashtable headers = new Hashtable();
        for(int i = 0; ; ++i)
        {
            String key = connection.getHeaderFieldKey(i);
            String value = connection.getHeaderField(i);
            if(key == null)
            {
                break;
            }
            headers.put(key, value);
        }

        // The lifetime is relative, Expires minus Date: a Date of 10:00:00 and an Expires of
        // 11:00:00 give 3,600,000 ms. Without an Expires header, -1 is passed.
        if(headers.containsKey("expires"))
        {
            String expires = (String)headers.get("expires");
            String date = (String)headers.get("date");
            timestamp = Codec.parseDate(expires) - Codec.parseDate(date);
        }

        if(headers.containsKey("content-type"))
        {
            String contentType = (String)headers.get("content-type");
            int pos = contentType.indexOf("charset=");
            if(pos != -1)
            {
                encoding = contentType.substring(pos + 8);
            }
        }

        try
        {
            // Unlike readCategoriesResponse, the relative lifetime itself is handed to
            // parsePlaceSources, not an absolute time.
            feedParser.parsePlaceSources(input, encoding, timestamp);
        }
        catch(Exception e)
        {
        }
    }

    public final void fetchItems(String[] feeds, int count, boolean async)
    {
        // true runs on an ItemsFetchThread; false blocks the caller.
        if(async)
        {
            new ItemsFetchThread(this, feeds, count).start();
        }
        else
        {
            fetchItemsNow(feeds, count);
        }
    }

    public final void fetchItemsNow(String[] feeds, int count)
    {
        HttpConnection connection = null;
        DataInputStream input = null;
        String encoding = null;
        String feedIds = "";
        // Ids are joined with commas like fetchSourcesByIds, and count is sent as the count
        // parameter, but no mode check is made before the request.
        for(int i = 0; i < feeds.length; ++i)
        {
            feedIds = feedIds + feeds[i];
            if(i != feeds.length - 1)
            {
                feedIds = feedIds + ",";
            }
        }

        try
        {
            final String url = baseUrl + "ItemsBySources?feedIDs=" + feedIds + "&count=" + count +
                               "&referrer=" + referrerTag;
            connection = openConnection(url, "GET");
            responseCode = connection.getResponseCode();
            if(responseCode == 200)
            {
                input = connection.openDataInputStream();
                Hashtable headers = new Hashtable();
                for(int i = 0; ; ++i)
                {
                    String key = connection.getHeaderFieldKey(i);
                    String value = connection.getHeaderField(i);
                    if(key == null)
                    {
                        break;
                    }
                    headers.put(key, value);
                }

                if(headers.containsKey("content-type"))
                {
                    String contentType = (String)headers.get("content-type");
                    int pos = contentType.indexOf("charset=");
                    if(pos != -1)
                    {
                        encoding = contentType.substring(pos + 8);
                    }
                }

                try
                {
                    // Parse errors are swallowed, and the finally block closes connection and
                    // stream on every path.
                    feedParser.parseArticles(input, encoding);
                }
                catch(Exception e)
                {
                }
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            GestureHandle.closeConnection(connection);
            GestureHandle.closeInputStream(input);
        }
    }

    public final void fetchTrendingItems(String feedId)
    {
        // Each of these starters hands its arguments to a new worker thread with this service and
        // returns at once; the work and its failures stay on that thread.
        new TrendingTopicsLoader(this, feedId).start();
    }

    public final void searchSources(String country, String city, String keyword)
    {
        new SourcesLoader(this, country, city, keyword).start();
    }

    public final void sendDailyReport()
    {
        new DailyReportSender(this).start();
    }

    public final void fetchTrendingFeeds(String country, String city, String region)
    {
        new TrendingFeedsLoader(this, country, city, region).start();
    }

    public final void subscribeSource(String sourceId, boolean fetch) throws MbException
    {
        // The declared MbException is not thrown by starting the thread itself.
        new SubscribeThread(this, sourceId, fetch).start();
    }

    public final void unsubscribeSource(String sourceId) throws MbException
    {
        new UnsubscribeThread(this, sourceId).start();
    }

    public final FeedParser getFeedParser()
    {
        return feedParser;
    }

    public final void onItem(Stanza stanza)
    {
        // Unlike onFailure, no check for a missing extension is made here, so the stanza must
        // carry one.
        MessagePayload payload = stanza.getExtension();
        long timestamp = stanza.getTimestamp();
        String message = payload.value;
        handlePublishMessage(message, timestamp);
    }

    public final synchronized void onItems(Subscription[] subscriptions)
    {
        // The single-channel and multi-channel branches apply the same filter; an empty array
        // leaves pending empty.
        Vector pending = new Vector();
        if(subscriptions.length != 0)
        {
            if(subscriptions.length == 1)
            {
                // The feed id is the text after the last slash; "a/b/123" gives "123".
                int index = subscriptions[0].channel.toString().lastIndexOf('/');
                String id = subscriptions[0].channel.toString().substring(index + 1);
                // A channel is kept only if it is not the home feed, is neither blocked nor
                // hidden, and its bare JID matches readerJid.
                if(!isHomeFeed(id) && !sourceStore.isSubscribePending(id) && !sourceStore.hasMessage(id) &&
                        subscriptions[0].channel.getJid().toBareJid().toString().equalsIgnoreCase(readerJid))
                {
                    pending.addElement(id);
                }
            }
            else
            {
                for(int i = 0; i < subscriptions.length; ++i)
                {
                    final int index = subscriptions[i].channel.toString().lastIndexOf('/');
                    String id = subscriptions[i].channel.toString().substring(index + 1);
                    if(!isHomeFeed(id) && !sourceStore.isSubscribePending(id) && !sourceStore.hasMessage(id) &&
                            subscriptions[i].channel.getJid().toBareJid().toString().equalsIgnoreCase(readerJid))
                    {
                        pending.addElement(id);
                    }
                }
            }
        }

        // When nothing new is left to fetch and the store holds no messages, notice 0 is shown on
        // the browser screen; the notice flag is set whenever pending is empty.
        if(pending.isEmpty())
        {
            if(sourceStore.getMessages().size() == 0)
            {
                if(ScreenState.getCurrent() instanceof BrowserScreen)
                {
                    final BrowserScreen browserScreen = (BrowserScreen)ScreenState.getCurrent();
                    final BookshelfCanvas canvas = browserScreen.getMainView();
                    canvas.showNotice(0);
                }
            }
            sourceStore.setNoticeShown(true);
        }
        else
        {
            // New feed ids are fetched on a SourceListFetchThread, which keeps this synchronized
            // callback short.
            new SourceListFetchThread(this, pending).start();
        }
    }

    public final void fetchSourceList(Vector feedIds)
    {
        // includeEmpty true shows the empty notice when no messages exist after fetching;
        // fetchSourcesQuietly passes false and never shows it.
        fetchSourceBatches(feedIds, true);
    }

    public final void fetchSourcesQuietly(Vector feedIds)
    {
        fetchSourceBatches(feedIds, false);
    }

    public final void fetchSourceBatches(Vector feedIds, boolean includeEmpty)
    {
        if(feedIds.size() > 0)
        {
            Vector batch = new Vector();
            // The loop stops as soon as mode leaves 0 or 1, for example when reset sets 2 mid-run.
            for(int i = 0; i < feedIds.size() && (instance.mode == 1 ||
                                                  instance.mode == 0);
                    i++)
            {
                final Object feedId = feedIds.elementAt(i);
                batch.addElement(feedId);
                // A batch is sent when i reaches 9, 18, 27 and so on: 25 ids go out as 10 (indices
                // 0 to 9), 9 (10 to 18), then the remaining 6 after the loop.
                if(i > 0 && i % 9 == 0)
                {
                    String[] batchIds = new String[batch.size()];
                    batch.copyInto(batchIds);
                    // fetchSources with false runs on this thread, so batches go out one after
                    // another, each waiting for the one before.
                    instance.fetchSources(batchIds, false);
                    batch.removeAllElements();
                }
            }

            // Leftover ids are sent only if mode is still 0 or 1.
            if(batch.size() > 0 && (instance.mode == 1 ||
                                    instance.mode == 0))
            {
                String[] batchIds = new String[batch.size()];
                batch.copyInto(batchIds);
                instance.fetchSources(batchIds, false);
            }
        }

        if(includeEmpty && FeedManager.getInstance().getMessages().size() == 0)
        {
            if(ScreenState.getCurrent() instanceof BrowserScreen)
            {
                final BrowserScreen browserScreen = (BrowserScreen)ScreenState.getCurrent();
                final BookshelfCanvas canvas = browserScreen.getMainView();
                canvas.showNotice(0);
            }
            sourceStore.setNoticeShown(true);
        }
    }

    public final boolean isShowBanner()
    {
        return showBanner;
    }

    public final boolean isHomeFeed(String id)
    {
        // Compares ignoring case; homeFeedId comes from configuration and must be non-null.
        if(homeFeedId.equalsIgnoreCase(id))
        {
            return true;
        }

        return false;
    }

    public final String getStatusText()
    {
        if(statusText == null || statusText.equalsIgnoreCase(""))
        {
            return "Connecting...";
        }

        return statusText;
    }

    public final String getSubtitle()
    {
        if(subtitle == null || subtitle.equalsIgnoreCase(""))
        {
            return "";
        }

        return subtitle;
    }

    public final void setStatusText(String statusText)
    {
        this.statusText = statusText;
    }

    public final void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public final String getDetail()
    {
        return detail;
    }

    public final void setDetail(String detail)
    {
        this.detail = detail;
    }

    public final void updateLocation(boolean fetch)
    {
        // Cleared first, so it reads true afterwards only when a fix matched the stored position
        // or geocoding yielded country and city.
        locationKnown = false;
        String networkAvailable = System.getProperty("com.nokia.mid.networkavailability");
        String locationVersion = System.getProperty("microedition.location.version");
        // The LocationRequest path is used when the network property is not "available" or the
        // location API version property is absent; otherwise the LocationProvider path below is
        // used.
        if(networkAvailable == null || !networkAvailable.equalsIgnoreCase("available") ||
                locationVersion == null)
        {
            final LocationRequest request = new LocationRequest(1, "ssl://supl.nokia.com:7275", (byte)0);
            // A return of -1 is treated as no fix, which falls back to the location-free place
            // list when fetch is set.
            if(request.requestFix(false) != -1)
            {
                final LocationFix fix = request.getFix();
                final double lat = fix.getLatitude();
                final double lon = fix.getLongitude();
                recordCellId(System.getProperty("Cell-ID"));
                // A fix within 0.01 degrees of the stored one counts as unchanged: the location
                // stays known and no geocoding or place fetch runs, even with fetch set.
                if(!isLocationChanged(lat, lon))
                {
                    locationKnown = true;
                    return;
                }

                // The new coordinates are stored before geocoding, so later fixes are compared
                // with this position.
                latitude = lat;
                longitude = lon;
                reverseGeocode(lat, lon, fetch);
            }
            else if(fetch)
            {
                fetchPlaces("-1", "-1", "-1", -1, false);
            }
        }
        else
        {
            try
            {
                int[] criteria = new int[] {393240};
                final LocationProvider provider = LocationUtil.getLocationProvider(criteria, null);
                final Location location = provider.getLocation(50000);
                final Coordinates coords = location.getQualifiedCoordinates();
                final double lat = coords.getLatitude();
                final double lon = coords.getLongitude();
                // -1 in either coordinate is handled as no fix and falls back like a failed
                // request.
                if(lat == -1 || lon == -1)
                {
                    if(fetch)
                    {
                        fetchPlaces("-1", "-1", "-1", -1, false);
                    }
                    return;
                }

                recordCellId(System.getProperty("Cell-ID"));
                // The cell id is recorded before the position comparison, as on the other path.
                if(isLocationChanged(lat, lon))
                {
                    latitude = lat;
                    longitude = lon;
                    reverseGeocode(lat, lon, fetch);
                }
                else
                {
                    locationKnown = true;
                }
            }
            catch(NoClassDefFoundError e)
            {
                // NoClassDefFoundError, InterruptedException and LocationException are each caught
                // and fall back to the location-free place list when fetch is set.
                if(fetch)
                {
                    fetchPlaces("-1", "-1", "-1", -1, false);
                }
            }
            catch(InterruptedException e)
            {
                if(fetch)
                {
                    fetchPlaces("-1", "-1", "-1", -1, false);
                }
            }
            catch(LocationException e)
            {
                if(fetch)
                {
                    fetchPlaces("-1", "-1", "-1", -1, false);
                }
            }
        }
    }

    private boolean isLocationChanged(double lat, double lon)
    {
        // Either axis moving 0.01 degrees or more counts: stored 60.170 and new 60.175 is
        // unchanged (0.005), while 60.185 is changed (0.015).
        if(latitude == -1 || longitude == -1 || Math.abs(latitude - lat) >= 0.01 ||
                Math.abs(longitude - lon) >= 0.01)
        {
            return true;
        }

        return false;
    }

    private void reverseGeocode(double lat, double lon, boolean fetch)
    {
        JsonMap places = null;
        String status = null;
        JsonMap response = null;
        JsonList results = null;
        JsonMap address = null;
        // Reset so a failure here is not mistaken for the status of an earlier request.
        responseCode = -1;
        String requestUrl = "http://loc.desktop.maps.svc.ovi.com/geocoder/rgc/2.0?" +
                            "token=YOUR_TOKEN&app_id=YOUR_APP_ID&" +
                            "lg=eng&output=json&lat=" + lat + "&long=" + lon;
        HttpConnection connection = null;
        InputStream input = null;
        try
        {
            connection = (HttpConnection)Connector.open(requestUrl);
            connection.setRequestMethod("GET");
            responseCode = connection.getResponseCode();
            if(responseCode == 200)
            {
                input = connection.openDataInputStream();
                // The whole body is read byte by byte, then decoded with the platform default
                // encoding by toString.
                ByteArrayOutputStream response_bytes = new ByteArrayOutputStream();
                int ch;
                while((ch = input.read()) != -1)
                {
                    response_bytes.write(ch);
                }

                final String content = response_bytes.toString();
                if(content != null && content.length() != 0)
                {
                    try
                    {
                        response = new JsonMap(content);
                    }
                    catch(JsonAccessException e)
                    {
                    }

                    try
                    {
                        status = response.getString("resultCode");
                    }
                    catch(JsonAccessException e)
                    {
                    }

                    // Any resultCode other than "OK" marks the location unknown and stops without
                    // a place fetch.
                    if(!status.equalsIgnoreCase("OK"))
                    {
                        locationKnown = false;
                        return;
                    }

                    try
                    {
                        // Only the first entry of "places" is used, and state is read with
                        // optString, unlike country and city.
                        results = new JsonList(response.getString("places"));
                        places = new JsonMap(results.get(0).toString());
                        address = new JsonMap(places.getString("address"));
                        String geocodedCountry = address.getString("country");
                        String geocodedCity = address.getString("city");
                        String geocodedRegion = address.optString("state");
                        // Region codes are rewritten only for supported countries, after
                        // lower-casing: "Texas" in the United States gives "us-texas", and
                        // "Ontario" in Canada gives "ca-ontario".
                        if(isSupportedCountry(geocodedCountry))
                        {
                            final String region = geocodedRegion.toLowerCase();
                            final String country = geocodedCountry;
                            if(country.equalsIgnoreCase("United States") &&
                                    !region.startsWith("us-"))
                            {
                                geocodedRegion = "us-" + region;
                            }
                            else if(country.equalsIgnoreCase("Canada") &&
                                    !region.startsWith("ca-"))
                            {
                                geocodedRegion = "ca-" + region;
                            }
                            else if(country.equalsIgnoreCase("Australia") &&
                                    !region.startsWith("aus-"))
                            {
                                geocodedRegion = "au-" + region;
                            }
                            else if(country.equalsIgnoreCase("Australia") &&
                                    region.startsWith("aus-"))
                            {
                                // An Australian "aus-" prefix is swapped for "au-": "aus-nsw"
                                // gives "au-nsw", and "nsw" gives "au-nsw" through the branch
                                // above.
                                geocodedRegion = "au-" + region.substring(4, region.length());
                            }
                            else
                            {
                                // Supported-country regions that need no prefix are still stored
                                // lower-cased; regions of other countries keep their geocoded
                                // form.
                                geocodedRegion = region;
                            }
                        }

                        // The place fetch runs before the country and city check below, so it is
                        // made even when either is empty.
                        if(fetch)
                        {
                            fetchPlaces(geocodedCountry, geocodedCity, geocodedRegion, -1, false);
                        }

                        // Country, city and region are stored only when both country and city are
                        // non-empty; otherwise the location stays unknown.
                        if(geocodedCountry == null || geocodedCity == null ||
                                geocodedCountry.length() == 0 || geocodedCity.length() == 0)
                        {
                            locationKnown = false;
                        }
                        else
                        {
                            country = geocodedCountry;
                            city = geocodedCity;
                            region = geocodedRegion;
                            locationKnown = true;
                        }
                    }
                    catch(JsonAccessException e)
                    {
                    }
                }
            }
        }
        catch(Exception e)
        {

        }
        finally
        {
            GestureHandle.closeConnection(connection);
            GestureHandle.closeInputStream(input);
            GestureHandle.closeOutputStream(null);
        }
    }

    public final boolean isCacheExpired()
    {
        // versionInfo.timestamp is the absolute expiry from isUpdateRequired, so this needs a
        // parsed version document first.
        if(System.currentTimeMillis() > versionInfo.timestamp)
        {
            return true;
        }

        return false;
    }

    public final void setFreshInstall(boolean freshInstall)
    {
        this.freshInstall = freshInstall;
    }

    public final boolean isDismissed()
    {
        return dismissed;
    }

    public final void dismiss(boolean action)
    {
        // Nothing in this class sets dismissed back to false.
        dismissed = true;
    }

    public final void onNetworkEvent(int event)
    {
        // Only event 2 in mode 0 brings the service online; the same event in any other mode does
        // nothing.
        if(event == 2 && mode == 0)
        {
            setMode(1);
            try
            {
                // Failures to change the session's wake-up setting are ignored.
                session.setWakeUp(false);
            }
            catch(Exception e)
            {
            }
            // A fresh install creates the startup file and writes the user id, while an existing
            // install reads the saved user id and daily report; both then add the directory and
            // go-offline commands.
            if(freshInstall)
            {
                LocalFileStore.getInstance().createStartupFile();
                LocalFileStore.getInstance().writeUserId();
                if(ScreenState.getCurrent() instanceof BrowserScreen)
                {
                    BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
                    BookshelfCanvas canvas = browser.getMainView();
                    canvas.addDirectoryCommand();
                    canvas.showGoOfflineCommand();
                }
            }
            else
            {
                LocalFileStore.getInstance().readUserId();
                LocalFileStore.getInstance().readDailyReport();
                if(ScreenState.getCurrent() instanceof BrowserScreen)
                {
                    BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
                    BookshelfCanvas canvas = browser.getMainView();
                    canvas.addDirectoryCommand();
                    canvas.showGoOfflineCommand();
                }
            }
            // waiting is set before DailyReportScheduler starts, so the scheduler sees it as true
            // until release or shutdown clears it.
            waiting = true;
            new DailyReportScheduler(this).start();
            // If the feed store is suspended, the session is started now through resumeIfReady;
            // otherwise some other caller must call resumeIfReady.
            if(sourceStore.isSuspended())
            {
                resumeIfReady();
            }
        }

        // Event -1 in mode 0 means the connection was lost before going online: the service
        // resets, moves to -1 and shows the offline UI.
        if(event == -1 && mode == 0)
        {
            reset();
            setMode(-1);
            if(ScreenState.getCurrent() instanceof BrowserScreen)
            {
                BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
                BookshelfCanvas canvas = browser.getMainView();
                canvas.showNotice(3);
                canvas.showGoOnlineCommand();
                canvas.removeDirectoryCommands();
            }

            // The menu badge is removed only on devices without a keyboard and when prefetching is
            // enabled.
            if(ReaderMIDlet.getInstance().isNoKeyboard() &&
                    FeedManager.prefetchEnabled)
            {
                Badge.removeMenuBadge("Reader");
            }
        }
        else
        {
            // Event -1 in mode 1 forces a new session with connect(true); connect failures are
            // ignored.
            if(event == -1 && mode == 1)
            {
                try
                {
                    connect(true);
                }
                catch(MbException e)
                {
                }
            }
        }
    }

    public final void resumeIfReady()
    {
        // started stays true until reset, so the session is started at most once per connection.
        if(session != null && mode == 1 && !started)
        {
            startSession();
        }
    }

    private synchronized void startSession()
    {
        try
        {
            // The store is flushed before the subscribed channels are requested; the reply comes
            // through the listeners registered in connect.
            FeedManager.getInstance().flush();
            session.retrieveSubscribedChannels();
            if(showBanner)
            {
                subscribeSource(homeFeedId, false);
            }
        }
        catch(MbException e)
        {
        }
        // Set even when a call above threw MbException, so resumeIfReady does not retry until
        // reset clears it.
        started = true;
    }

    private static boolean isSupportedCountry(String country)
    {
        // Case-insensitive match against three countries; country must be non-null.
        if(country.equalsIgnoreCase("United States") ||
                country.equalsIgnoreCase("Canada") || country.equalsIgnoreCase("Australia"))
        {
            return true;
        }

        return false;
    }

    private void recordCellId(String id)
    {
        // Created on first use, so isCellKnown can run before any fix.
        if(cellIds == null)
        {
            cellIds = new Vector();
        }
        // The check reads the current Cell-ID property, not the argument; both callers pass that
        // same property, so a known cell is not added twice.
        if(!isCellKnown())
        {
            // At five entries the oldest is dropped first: [a,b,c,d,e] plus f gives [b,c,d,e,f].
            if(cellIds.size() == 5)
            {
                cellIds.removeElementAt(0);
            }
            cellIds.addElement(id);
        }
    }

    public final boolean isCellKnown()
    {
        // A missing property never counts as known.
        final String id = System.getProperty("Cell-ID");
        if(cellIds != null)
        {
            for(int i = 0; i < cellIds.size(); i++)
            {
                if(id != null && id.equals(cellIds.elementAt(i)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public final ItemData getVersionInfo()
    {
        return versionInfo;
    }

    public final String getCountry()
    {
        return country;
    }

    public final String getCity()
    {
        return city;
    }

    public final String getRegion()
    {
        return region;
    }

    public final boolean isLocationKnown()
    {
        return locationKnown;
    }

    public final String getVersion()
    {
        return version;
    }

    public final boolean isVersionChecked()
    {
        return versionChecked;
    }

    public final int getMode()
    {
        return mode;
    }

    public final void setMode(int newMode)
    {
        mode = newMode;
        // Entering mode 0 adds the directory command to the browser screen.
        if(mode == 0)
        {
            if(ScreenState.getCurrent() instanceof BrowserScreen)
            {
                BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
                BookshelfCanvas canvas = browser.getMainView();
                canvas.addDirectoryCommand();
            }
        }
        // Every call requests a status refresh, even when the mode does not change.
        FeedStatusManager.getInstance().requestRefresh();
    }

    public final void setDirectoryExpiry(long expiry)
    {
        directoryExpiry = expiry;
    }

    public final boolean isDirectoryStale()
    {
        // With directoryExpiry at -1 the result is true either way, since the current time always
        // exceeds -1.
        if(directoryExpiry == -1 && !locationKnown)
        {
            return true;
        }

        // directoryExpiry is absolute, as set by readCategoriesResponse.
        if(System.currentTimeMillis() > directoryExpiry)
        {
            return true;
        }
        return false;
    }

    public final boolean isCategoryStale(int category)
    {
        // A stored -1 counts as stale; fetchPlacesNow may set a time ten minutes ahead after
        // repeated failures.
        final long timestamp = sourceStore.getTimestamp(category);
        if((timestamp == -1) ||
                (System.currentTimeMillis() > timestamp))
        {
            return true;
        }
        return false;
    }

    public final String getUserId()
    {
        return userId;
    }

    public final void setUserId(String key)
    {
        userId = key;
    }

    public final long getDailyReportDue()
    {
        return dailyReportDue;
    }

    public final void setDailyReportDue(long time)
    {
        dailyReportDue = time;
    }

    public final boolean isDailyReportDue()
    {
        // -1 means no due time has been set.
        if(dailyReportDue == -1)
        {
            return true;
        }

        // dailyReportDue is an absolute time, so a report becomes due once the clock passes it.
        if(System.currentTimeMillis() > dailyReportDue)
        {
            return true;
        }
        return false;
    }

    public final boolean languageChanged()
    {
        // The comparison ignores case; on a change the new language is stored, so the next call
        // with the same language returns false.
        String language = Codec.currentLanguage();
        if(lastLanguage.equalsIgnoreCase(language))
        {
            return false;
        }

        lastLanguage = language;
        return true;
    }

    public final void setLastLanguage(String lastLanguage)
    {
        this.lastLanguage = lastLanguage;
    }

    /**
     * Mode 2 is set first, so fetch loops that test for mode 0 or 1 stop. directoryExpiry -1 makes
     * isDirectoryStale true, and clearing the cell ids makes the next fix record the cell again.
     */
    public final synchronized void reset()
    {
        setMode(2);
        // Audio is stopped and the started flag cleared, so resumeIfReady can start a session
        // again after the next connect.
        AudioEngine.getInstance().stop();
        started = false;
        feedParser.resetQueuedCount();
        sourceStore.setSuspended(false);
        sourceStore.setNoticeShown(false);
        sourceStore.reset();

        directoryExpiry = -1;
        if(cellIds != null)
        {
            cellIds.removeAllElements();
        }
        // The session is disconnected and closed; if disconnect throws MbException, it is still
        // closed, and in both cases set to null.
        if(session != null)
        {
            try
            {
                session.disconnect();
                session.close();
                session = null;
            }
            catch(MbException e)
            {
                session.close();
                session = null;
            }
        }
    }

    /**
     * These package-level static accessors let the worker threads read and change the given
     * service's private fields.
     */
    static FeedManager sourceStoreOf(ReaderService service)
    {
        return service.sourceStore;
    }

    static HttpConnection openConnectionFor(ReaderService service, String url, String method) throws IOException
    {
        return openConnection(url, method);
    }

    /**
     * Stores the code on the service and returns the same value.
     */
    static int setResponseCode(ReaderService service, int responseCode)
    {
        service.responseCode = responseCode;
        return responseCode;
    }

    static int responseCodeOf(ReaderService service)
    {
        return service.responseCode;
    }

    // Reads a categories response; its expiry header sets directoryExpiry
    static void readCategoriesResponse(ReaderService service, HttpConnection connection, InputStream input) throws IOException
    {
        String encoding = null;
        Hashtable headers = new Hashtable();
        for(int i = 0; ; ++i)
        {
            String key = connection.getHeaderFieldKey(i);
            String value = connection.getHeaderField(i);
            if(key == null)
            {
                break;
            }
            headers.put(key, value);
        }

        if(headers.containsKey("expires"))
        {
            String expires = (String)headers.get("expires");
            String date = (String)headers.get("date");
            // Expires minus Date gives the lifetime, which is added to the current time to get an
            // absolute expiry: a one-hour lifetime makes the directory stale an hour from now.
            long lifetime = Codec.parseDate(expires) - Codec.parseDate(date);
            service.directoryExpiry = System.currentTimeMillis() + lifetime;
        }

        if(headers.containsKey("content-type"))
        {
            String contentType = (String)headers.get("content-type");
            int pos = contentType.indexOf("charset=");
            if(pos != -1)
            {
                encoding = contentType.substring(pos + 8);
            }
        }

        try
        {
            // Parse errors are swallowed; directoryExpiry may already have been updated from the
            // headers.
            service.feedParser.parseCategories(input, encoding);
        }
        catch(Exception e)
        {
        }
    }

    // Reads a trending feeds response
    static void readTrendingResponse(ReaderService service, HttpConnection connection, InputStream input) throws IOException
    {
        String encoding = null;
        Hashtable headers = new Hashtable();
        for(int i = 0; ; ++i)
        {
            String key = connection.getHeaderFieldKey(i);
            String value = connection.getHeaderField(i);
            if(key == null)
            {
                break;
            }
            headers.put(key, value);
        }

        if(headers.containsKey("content-type"))
        {
            String contentType = (String)headers.get("content-type");
            int pos = contentType.indexOf("charset=");
            if(pos != -1)
            {
                encoding = contentType.substring(pos + 8);
            }
        }

        try
        {
            // No expiry is taken from these headers, only the charset; parse errors are swallowed.
            service.feedParser.parseTrending(input, encoding);
        }
        catch(Exception e)
        {
        }
    }

    static boolean isSupportedCountryFor(ReaderService service, String country)
    {
        return isSupportedCountry(country);
    }

    static String userIdOf(ReaderService service)
    {
        return service.userId;
    }

    /**
     * Reads a keyword search response: like readTrendingResponse it takes only the charset, then
     * hands the stream to parseKeywordSources.
     */
    static void readSearchResponse(ReaderService service, HttpConnection connection, InputStream input) throws IOException
    {
        String encoding = null;
        Hashtable headers = new Hashtable();
        for(int i = 0; ; ++i)
        {
            String key = connection.getHeaderFieldKey(i);
            String value = connection.getHeaderField(i);
            if(key == null)
            {
                break;
            }
            headers.put(key, value);
        }

        if(headers.containsKey("content-type"))
        {
            String contentType = (String)headers.get("content-type");
            int pos = contentType.indexOf("charset=");
            if(pos != -1)
            {
                encoding = contentType.substring(pos + 8);
            }
        }

        try
        {
            // Parse errors are swallowed.
            service.feedParser.parseKeywordSources(input, encoding);
        }
        catch(Exception e)
        {
        }
    }

    static int modeOf(ReaderService service)
    {
        return service.mode;
    }

    static Jid serviceJidOf(ReaderService service)
    {
        return service.serviceJid;
    }

    static MessageSession sessionOf(ReaderService service)
    {
        return service.session;
    }

    /**
     * Stores the channel string that onOpened compares with each opened channel, and returns it.
     */
    static String setPendingFeed(ReaderService service, String pendingFeed)
    {
        service.pendingFeed = pendingFeed;
        return pendingFeed;
    }

    /**
     * Gives worker threads the monitor that release and shutdown notify.
     */
    static Object lockOf(ReaderService service)
    {
        return service.lock;
    }

    /**
     * True from the moment the service goes online until release or shutdown clears it.
     */
    static boolean isWaiting(ReaderService service)
    {
        return service.waiting;
    }
}
