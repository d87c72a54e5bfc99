package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ReaderService's requests, answered by the replacement server (stubs/server) on a free local
 * port, and what they leave in FeedManager.
 */
public class ReaderServiceTest {

    private static Emulator emulator;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        emulator = Emulator.start();
        int port = Emulator.server.getPort();
        base = "http://127.0.0.1:" + port;
        // The geocoder's fixed host reaches the server through the proxy; 127.0.0.1 bypasses it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        emulator.prop("Reader-Jid", "reader.localhost");
        emulator.prop("Reader-Banner-Id", "home");
        emulator.prop("Reader-Show-Banner", "false");
        if (ReaderMIDlet.getInstance() == null) {
            new ReaderMIDlet();
        }
        if (FeedManager.getInstance() == null) {
            FeedManager.create();
        }
        // In the MIDlet's order: the configuration before the service, the service before the rest.
        service("1.0.0", base + "/update/reader.xml");
        if (FeedStatusManager.getInstance() == null) {
            FeedStatusManager.create();
        }
        if (ReaderMIDlet.getInstance().isIdleItemSupported() && IdleScreenManager.getInstance() == null) {
            IdleScreenManager.create();
        }
        // Any code other than 1-7 is only recorded; it ends the first run, whose enabler check
        // would take over the display.
        ReaderMIDlet.getInstance().handleStateChange(0);
    }

    /** A new service instance over the given JAD version and update URL. */
    private static ReaderService service(String version, String updateUrl) {
        emulator.prop("MIDlet-Version", version);
        emulator.prop("Reader-Update-Url", updateUrl);
        ReaderConfig.init();
        ReaderService.instance = null;
        ReaderService.initialize();
        ReaderService.baseUrl = ReaderConfig.getInstance().getReaderRestUrl();
        return ReaderService.getInstance();
    }

    @After
    public void leave() {
        ScreenState.clearCurrent();
        System.setProperty("microedition.locale", "en-US");
    }

    private static Vector ids(Vector messages) {
        Vector ids = new Vector();
        for (int i = 0; i < messages.size(); i++) {
            ids.addElement(((FeedSource) messages.elementAt(i)).id);
        }
        return ids;
    }

    private static Vector list(String a, String b) {
        Vector v = new Vector();
        v.addElement(a);
        if (b != null) {
            v.addElement(b);
        }
        return v;
    }

    /** The directory as the app opens it: SearchScreen over the BrowserScreen. */
    private static void openDirectory() {
        BrowserScreen browser = new BrowserScreen();
        ScreenState.setCurrent(browser);
        browser.push(new SearchScreen());
    }

    /** Waits until the service's threads of the given class have ended. */
    private static void finish(Class loader) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (loader.isInstance(thread)) {
                thread.join(10000);
            }
        }
    }

    @Test
    public void directoryListsThePlaceCategoriesThenACategorySources() throws Exception {
        ScreenState.setCurrent(new BrowserScreen());
        ReaderService.getInstance().fetchCategories("United States", "Austin", "us-texas");
        finish(CategoriesLoader.class);
        assertTrue(ScreenState.getCurrent() instanceof SearchScreen);
        for (int category = 1; category <= 4; category++) {
            assertTrue(FeedManager.getInstance().hasNamedValue(category));
        }
        ReaderService.getInstance().fetchPlaces("United States", "Austin", "us-texas", 1, false);
        assertTrue(ids(FeedManager.getInstance().getItemsFor(1)).containsAll(list("austin-daily", "world-wire")));
        // The answer's expires and date headers make the list fresh for an hour.
        assertFalse(ReaderService.getInstance().isCategoryStale(1));
        assertTrue(ScreenState.getCurrent() instanceof ItemDetailScreen);
    }

    @Test
    public void emptyPlaceFallsBackToTheInternationalList() {
        // No Finnish-language music source exists: city, then country level answer 204.
        System.setProperty("microedition.locale", "fi-FI");
        openDirectory();
        ReaderService.getInstance().fetchPlacesNow("Finland", "Helsinki", "uusimaa", 4);
        assertTrue(ids(FeedManager.getInstance().getItemsFor(4)).contains("radio-tunes"));
    }

    @Test
    public void itemsOfSubscribedSourcesBecomeEntries() {
        ReaderService.getInstance().setMode(1);
        FeedParser.getInstance().resetQueuedCount();
        ReaderService.getInstance().fetchSources(new String[] {"austin-daily", "radio-tunes"}, false);
        assertNotNull(FeedManager.getInstance().getMessages().get("austin-daily"));
        Hashtable byHeadline = new Hashtable();
        for (Enumeration e = FeedManager.getInstance().getEntries().elements(); e.hasMoreElements(); ) {
            FeedEntry entry = (FeedEntry) e.nextElement();
            byHeadline.put(entry.getTitle(), entry);
        }
        FeedEntry park = (FeedEntry) byHeadline.get("City opens a new park downtown");
        FeedEntry jingle = (FeedEntry) byHeadline.get("Morning jingle");
        assertNotNull(byHeadline.get("Council approves new bus routes"));
        // stored newest first, and the newest leads the home-screen item's recent articles
        assertEquals("Council approves new bus routes", ((FeedEntry) FeedManager.getInstance().getEntries().elementAt(0)).getTitle());
        assertEquals("Council approves new bus routes", ((FeedEntry) FeedManager.getInstance().getRecentEntries().elementAt(0)).getTitle());
        assertEquals("austin-daily", park.getFeedName());
        assertEquals(base + "/media/park.png", park.getThumbnailUrl());
        assertEquals(base + "/media/jingle.wav", jingle.getAudioUrl());
        assertEquals("audio/x-wav", jingle.getAudioType());
    }

    @Test
    public void keywordSearchListsTheMatchingSources() throws Exception {
        openDirectory();
        ReaderService.getInstance().searchSources("-1", "-1", "tech");
        finish(SourcesLoader.class);
        assertTrue(ScreenState.getCurrent() instanceof ItemListScreen);
        assertTrue(ids(FeedManager.getInstance().getKeywordSources()).contains("tech-bytes"));
    }

    @Test
    public void trendingFeedsThenTheTrendingArticlesOfOne() throws Exception {
        ScreenState.setCurrent(new BrowserScreen());
        ReaderService.getInstance().fetchTrendingFeeds("-1", "-1", "-1");
        finish(TrendingFeedsLoader.class);
        assertTrue(ScreenState.getCurrent() instanceof TrendingScreen);
        assertTrue(ids(FeedManager.getInstance().getTrendingSources()).contains("tech-bytes"));
        FeedManager.getInstance().clearFeedItems();
        ReaderService.getInstance().fetchTrendingItems("tech-bytes");
        finish(TrendingTopicsLoader.class);
        assertTrue(ScreenState.getCurrent() instanceof FeedArticlesScreen);
        Vector items = FeedManager.getInstance().getFeedItems();
        assertEquals(2, items.size());

        // A reported view of an article is sent, and its file goes once the service took it.
        File report = new File(Emulator.ROOT, "C:/private/trendingfeeds.txt");
        report.delete();
        TrendingFeeds.getInstance().appendTrendingFeed("world-wire", base + "/site/world-wire/climate.html");
        assertTrue(report.exists());
        TrendingFeeds.getInstance().startReport();
        finish(TrendingReportThread.class);
        assertFalse(report.exists());

        // An article link with a query string is sent as XML text, whole.
        String link = base + "/site/world-wire/climate.html?a=1&b=<2>";
        TrendingFeeds.getInstance().appendTrendingFeed("world-wire", link);
        Method payload = TrendingFeeds.class.getDeclaredMethod("readReportXml");
        payload.setAccessible(true);
        String xml = (String) payload.invoke(TrendingFeeds.getInstance());
        report.delete();
        assertEquals(link, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("link").item(0).getTextContent());
    }

    @Test
    public void firstRunSubscribesTheTopSourcesOfTheGeocodedPlace() {
        System.setProperty("stub.location.latitude", "30.27");
        System.setProperty("stub.location.longitude", "-97.74");
        FeedManager.getInstance().reset();
        ReaderService service = ReaderService.getInstance();
        service.setMode(0);
        service.updateLocation(true);
        assertEquals("Austin", service.getCity());
        // The three nearest: the city's source, the region's, then the first international one.
        String[] ids = {"austin-daily", "texas-sports", "radio-tunes"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(FeedManager.getInstance().hasMessage(ids[i]));
        }

        // A phone without a Cell-ID: a fix stores none, and the cell is never known.
        System.clearProperty("Cell-ID");
        try {
            service.updateLocation(false);
            assertFalse(service.isCellKnown());
        } finally {
            System.setProperty("Cell-ID", "1");
        }
    }

    @Test
    public void dailyReportIsDueAgainADayAfterItWasSent() throws Exception {
        ReaderService service = ReaderService.getInstance();
        service.setDailyReportDue(-1);
        service.sendDailyReport();
        finish(DailyReportSender.class);
        assertTrue(service.getDailyReportDue() > System.currentTimeMillis() + 86000000L);
    }

    @Test
    public void updateIsRequiredOnlyForANewerVersion() {
        try {
            assertFalse(service("1.0.0", base + "/update/reader.xml").isUpdateRequired());
            assertTrue(ReaderService.getInstance().isVersionChecked());
            assertEquals(base + "/dist/reader.jad", ReaderService.getInstance().getVersionInfo().value);
            assertTrue(service("0.9.0", base + "/update/reader.xml").isUpdateRequired());
            // A document that is not an update document is no update, and no crash.
            assertFalse(service("0.9.0", base + "/reader/CategoriesByPlace?country=international&lang=en").isUpdateRequired());
        } finally {
            service("1.0.0", base + "/update/reader.xml");
        }
    }

    @Test
    public void pushedMessagesThatAreNotPublishItemsAreDropped() {
        String[] messages = {"not json", "{\"data\":{}}"};
        for (int i = 0; i < messages.length; i++) {
            final MessagePayload payload = new MessagePayload(messages[i], null, null);
            ReaderService.getInstance().onItem(new Stanza() {
                public long getTimestamp() { return 0; }
                public MessagePayload getExtension() { return payload; }
            });
        }
    }

    @Test
    public void taskQueueRefusesWorkOnceItsWorkerHasEnded() throws Exception {
        TaskQueue queue = new TaskQueue();
        queue.stop();
        ListenableTask task = new ListenableTask() {
            public void run() { }
        };
        // The worker ends soon after stop; before and after, a task is refused and stop is quiet.
        for (int i = 0; i < 20; i++) {
            assertFalse(queue.enqueue(task, false));
            queue.stop();
            Thread.sleep(20);
        }
    }

    /** Wakes the home-screen status thread (a refresh request or a plain timed wake) and waits for its pass. */
    private static FeedStatus statusPass(boolean refresh) throws InterruptedException {
        FeedStatusManager manager = FeedStatusManager.getInstance();
        FeedStatus before = manager.getStatus();
        if (refresh) {
            manager.requestRefresh();
        } else {
            synchronized (FeedStatusManager.getLock(manager)) {
                FeedStatusManager.getLock(manager).notifyAll();
            }
        }
        for (int i = 0; i < 100 && manager.getStatus() == before; i++) {
            Thread.sleep(20);
        }
        return manager.getStatus();
    }

    @Test
    public void statusRotationGoesOnWhenASourceIsRemovedUnderIt() throws Exception {
        ReaderService.getInstance().setMode(1);
        FeedManager feeds = FeedManager.getInstance();
        feeds.reset();
        for (int i = 0; i < 3; i++) {
            feeds.addMessage(new FeedSource("Source " + i, "src" + i));
            FeedEntry entry = new FeedEntry("src" + i, "e" + i, 0, "Headline " + i, "Body", "http://127.0.0.1:1/" + i, 0);
            feeds.addEntry(entry);
            feeds.addRecent(entry);
        }
        Thread.sleep(300);
        // The newest three rotate: Headline 2, then 1; the next would be the third.
        assertEquals("Headline 2", statusPass(true).message);
        assertEquals("Headline 1", statusPass(false).message);
        feeds.removeMessage("src0");
        feeds.removeEntriesFor("src0");
        assertEquals("Headline 2", statusPass(false).message);
    }
}
