/*
 * Drives the app's feed parser with small in-memory documents of each kind it reads (categories,
 * place and keyword sources, sources by id, articles, trending sources and items, pushed JSON) and
 * checks what lands in the shared FeedManager and which screen becomes current. A class-level
 * setup starts the emulator once and creates the app singletons, and clear() resets the store and
 * screen state before every test, so each assertion counts only what that test parsed. Further
 * tests cover the image store after failed downloads, removing a category's only source, and
 * deleting a folder tree under the emulator's file root.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The feed parsers fed one small document of each format, ending in the FeedManager lists the
 * screens read; the feed id store.
 */
public class FeedDataTest {

    /**
     * The icon data the one source in SOURCES is expected to carry; the document splits this text
     * after its eleventh character with an encoded line break, so equality with ICON shows the
     * parser drops that break.
     */
    private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * One category, term News with category id 1, which the first test expects back as a
     * NamedValue named "News" with value 1.
     */
    private static final String CATEGORIES = "<feed xmlns:feeder=\"urn:reader\"><title>Categories</title><id>x</id>\n"
            + " <entry><title>News</title><link/><feeder:category><feeder:lang>en</feeder:lang><feeder:term>News</feeder:term>"
            + "<feeder:categoryid>1</feeder:categoryid></feeder:category></entry>\n</feed>";

    /**
     * One source whose entry id ends in the feed id the tests expect as its FeedSource id; its
     * category id 1 is where the place-sources parse files it, and its category term becomes the
     * source's message.
     */
    private static final String SOURCES = "<feed xmlns:feeder=\"urn:reader\"><title>Sources</title><id>x</id><updated>2012-06-01T10:00:00Z</updated>\n"
            + " <entry><title>Austin Daily</title><link rel=\"alternate\" href=\"http://127.0.0.1:1/site/austin-daily\"/>\n"
            + "  <link rel=\"icon\" type=\"image/png\" href=\"data:image/png;base64,iVBORw0KGgo&#xA;" + ICON.substring(11) + "\"/>\n"
            + "  <author><name/></author><id>http://127.0.0.1:1/reader/SourcesByFeedIDs?feedIDs=austin-daily</id><updated>2012-06-01T10:00:00Z</updated>\n"
            + "  <feeder:category><feeder:lang>en</feeder:lang><feeder:term>News</feeder:term><feeder:categoryid>1</feeder:categoryid></feeder:category>\n"
            + "  <feeder:accuracy>city</feeder:accuracy></entry>\n</feed>";

    /**
     * One item of the radio-tunes source with two typed image enclosures, the first holding a
     * space, and a wav enclosure without a type; it is published an hour before JUNE_1_2012_10H.
     */
    private static final String ARTICLES = "<feed xmlns:feeder=\"urn:reader\"><title>Items</title><link/><id>x</id>\n"
            + " <entry><title>Morning jingle</title><link rel=\"alternate\" href=\"http://127.0.0.1:1/site/jingle.html\"/>\n"
            + "  <link rel=\"enclosure\" type=\"image/png\" href=\"http://127.0.0.1:1/media/park one.png\"/>\n"
            + "  <link rel=\"enclosure\" type=\"image/png\" href=\"http://127.0.0.1:1/media/second.png\"/>\n"
            + "  <link rel=\"enclosure\" href=\"http://127.0.0.1:1/media/jingle.wav\"/>\n"
            + "  <author><name>Radio Tunes</name></author><id>urn:reader:item:2</id><updated>2012-06-01T09:00:00Z</updated>\n"
            + "  <published>2012-06-01T09:00:00Z</published><summary>A short tune.</summary>\n"
            + "  <source><title>Radio Tunes</title><id>http://127.0.0.1:1/reader/SourcesByFeedIDs?feedIDs=radio-tunes</id></source></entry>\n</feed>";

    /**
     * One trending source, without the feeder namespace; the tests expect its id taken from the
     * feedIDs parameter of its entry id.
     */
    private static final String TRENDING = "<feed><title>Trending</title><id>x</id><updated>2012-06-01T10:00:00Z</updated>\n"
            + " <entry><title>Tech Bytes</title><link rel=\"alternate\" href=\"http://127.0.0.1:1/site/tech-bytes\"/><author><name/></author>\n"
            + "  <id>http://127.0.0.1:1/reader/SourcesByFeedIDs?feedIDs=tech-bytes</id><updated>2012-06-01T10:00:00Z</updated></entry>\n</feed>";

    /**
     * Builds entry n of Tech Bytes; the view count is "4" followed by n, so item 1 gives "41", and
     * the image name is n.png, so every item has its own image.
     */
    private static String trendingItem(int n) {
        return " <entry><title>Headline " + n + "</title><link rel=\"alternate\" href=\"http://127.0.0.1:1/site/" + n + ".html\"/>\n"
                + "  <link rel=\"enclosure\" type=\"image/png\" href=\"http://127.0.0.1:1/media/" + n + ".png\"/>\n"
                + "  <author><name>Tech Bytes</name></author><id>urn:reader:item:" + n + "</id><updated>2012-06-01T08:00:00Z</updated>"
                + "<published>2012-06-01T08:00:00Z</published>\n"
                + "  <source><title>Tech Bytes</title><id>http://127.0.0.1:1/reader/SourcesByFeedIDs?feedIDs=tech-bytes</id></source>\n"
                + "  <feeder:viewcount>4" + n + "</feeder:viewcount></entry>\n";
    }

    /**
     * A publish message of the push JSON format; "%s" is swapped for the source id, its pubDate
     * equals JUNE_1_2012_10H, and the second enclosure has an empty type and an .mp3 name, which
     * the test expects as the audio link.
     */
    private static final String PUSHED = "{\"action\":\"publish\",\"data\":{\"source\":\"%s\",\"id\":\"urn:reader:item:9\","
            + "\"pubDate\":1338544800000,\"title\":\"Markets open higher\",\"description\":\"Stocks rose.\","
            + "\"link\":\"http://127.0.0.1:1/site/markets.html\",\"enclosure\":[{\"type\":\"image/png\",\"href\":\"http://127.0.0.1:1/media/a.png\"},"
            + "{\"type\":\"\",\"href\":\"http://127.0.0.1:1/media/news.mp3\"}]}}";

    /**
     * The expected date of the pushed item; the ARTICLES item is published one hour earlier, so
     * its expected date is this value minus 3600000.
     */
    private static final long JUNE_1_2012_10H = 1338544800000L;

    /**
     * The FeedManager every test reads and clear() resets.
     */
    private static FeedManager store;

    @BeforeClass
    public static void startApp() throws Exception {
        // The documents are fed to the parsers here; the fetches the app starts meanwhile find no server.
        Emulator.start().prop("Reader-Rest-Url", "http://127.0.0.1:1/reader/");
        // Other test classes in this JVM may have started the same singletons already.
        if (ReaderMIDlet.getInstance() == null) {
            new ReaderMIDlet();
        }
        // These three run on every class setup, unlike the guarded calls around them; store is
        // fetched only afterwards, so the tests use the instance getInstance returns at that
        // point.
        FeedManager.create();
        ReaderConfig.init();
        ReaderService.initialize();
        if (FeedStatusManager.getInstance() == null) {
            FeedStatusManager.create();
        }
        if (IdleScreenManager.getInstance() == null) {
            IdleScreenManager.create();
        }
        store = FeedManager.getInstance();
    }

    @Before
    public void clear() {
        ScreenState.clearCurrent();
        // The new-item count and the trending and keyword lists are reset apart from reset(), so
        // every count and first-element check below starts from nothing.
        store.reset();
        store.resetNewItemCount(0);
        store.setTrendingSources(null);
        store.setKeywordSources(null);
    }

    private static InputStream doc(String text) throws Exception {
        // The parsers take this stream plus an encoding name, which the tests pass as null or
        // "UTF-8".
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    /**
     * Mode 0 and a BrowserScreen with a SearchScreen pushed on it are the starting point from
     * which the tests check which screen a parse leaves current.
     */
    private static SearchScreen directory() {
        ReaderService.getInstance().setMode(0);
        BrowserScreen bookshelf = new BrowserScreen();
        ScreenState.setCurrent(bookshelf);
        SearchScreen screen = new SearchScreen();
        bookshelf.push(screen);
        return screen;
    }

    private static FeedSource source(String id) {
        // Pushed items and articles are stored only for a source registered like this, with id and
        // title both set to the given id.
        FeedSource m = new FeedSource(id, id);
        m.data = "feed16";
        store.addMessage(m);
        return m;
    }

    @Test
    public void directoryDocumentsFillTheCategorySourceAndResultLists() throws Exception {
        // Parsed twice, with no encoding and with UTF-8, yet one category results, so a second
        // parse does not add a duplicate.
        FeedParser.getInstance().parseCategories(doc(CATEGORIES), null);
        FeedParser.getInstance().parseCategories(doc(CATEGORIES), "UTF-8");
        Vector categories = store.getNamedValues();
        assertEquals(1, categories.size());
        assertEquals("News", ((NamedValue) categories.elementAt(0)).name);
        assertEquals(1, ((NamedValue) categories.elementAt(0)).getValue());

        directory();
        // The last argument is a span in milliseconds; the timestamp check below shows category
        // 1's time is set after the current time.
        FeedParser.getInstance().parsePlaceSources(doc(SOURCES), null, 600000L);
        Vector sources = store.getItemsFor(1);
        assertEquals(1, sources.size());
        FeedSource m = (FeedSource) sources.elementAt(0);
        assertEquals("Austin Daily", m.title);
        assertEquals("austin-daily", m.id);
        assertEquals(ICON, m.data);
        assertEquals("News", m.message);
        assertTrue(store.getTimestamp(1) > System.currentTimeMillis());
        assertTrue(ScreenState.getCurrent() instanceof ItemDetailScreen);

        // An answer without entries names no category; the detail screen still opens, empty.
        directory();
        FeedParser.getInstance().parsePlaceSources(doc("<feed><title>Sources</title><id>x</id><updated>u</updated></feed>"), null, 600000L);
        assertTrue(ScreenState.getCurrent() instanceof ItemDetailScreen);

        directory();
        // Keyword results go to their own list and the parse moves from the search screen to an
        // item list.
        FeedParser.getInstance().parseKeywordSources(doc(SOURCES), null);
        assertEquals("austin-daily", ((FeedSource) store.getKeywordSources().elementAt(0)).id);
        assertTrue(ScreenState.getCurrent() instanceof ItemListScreen);
    }

    @Test
    public void sourcesByIdsAreStoredOnceInFeedsTxt() throws Exception {
        // Starts from no stored id file, so the single id read back comes only from the parses
        // below even though the same document is parsed twice.
        new File(Emulator.ROOT, "C:/private/feeds.txt").delete();
        ReaderService.getInstance().setMode(0);
        FeedParser.getInstance().parseAndFetchEntries(doc(SOURCES), null);
        FeedParser.getInstance().parseAndFetchEntries(doc(SOURCES), null);
        assertTrue(store.hasMessage("austin-daily"));

        // A new store instance, as after a restart, reads the same ids back; the start's fetch of them adds none.
        Field instance = FeedStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        store.getMessages().clear();
        FeedParser.getInstance().parseAndFetchEntries(doc(SOURCES), null);
        // Three parses of one source still leave one stored id.
        Vector ids = FeedStore.getInstance().loadFeeds();
        assertEquals(1, ids.size());
        assertEquals("austin-daily", ids.elementAt(0));

        // Removing the source also removes its id from the file.
        store.removeMessage("austin-daily");
        assertEquals(0, FeedStore.getInstance().loadFeeds().size());
    }

    @Test
    public void articlesOfAKnownSourceBecomeEntriesOnce() throws Exception {
        source("radio-tunes");
        // The second parse of the same item adds no entry and no second new-item count.
        FeedParser.getInstance().parseArticles(doc(ARTICLES), null);
        FeedParser.getInstance().parseArticles(doc(ARTICLES), null);

        assertEquals(1, store.getEntries().size());
        FeedEntry e = (FeedEntry) store.getEntries().elementAt(0);
        assertEquals("urn:reader:item:2", e.getId());
        assertEquals("Morning jingle", e.getTitle());
        assertEquals("http://127.0.0.1:1/site/jingle.html", e.getLink());
        assertEquals(JUNE_1_2012_10H - 3600000L, e.getDate());
        assertEquals("A short tune.", e.getDescription());
        // The first image wins, with its space escaped; an enclosure without type goes by extension.
        assertEquals("http://127.0.0.1:1/media/park%20one.png", e.getThumbnailUrl());
        assertEquals("http://127.0.0.1:1/media/jingle.wav", e.getAudioUrl());
        assertEquals("audio/x-wav", e.getAudioType());
        assertTrue(store.getRecentEntries().contains(e));
        assertEquals(1, store.getNewItemCount());
    }

    @Test
    public void pushedItemIsStoredOnlyForAKnownSource() throws Exception {
        source("world-wire");
        // A source id the store does not know leaves the entries empty.
        push(PUSHED.replaceAll("%s", "nobody"));
        assertEquals(0, store.getEntries().size());

        push(PUSHED.replaceAll("%s", "world-wire"));
        assertEquals(1, store.getEntries().size());
        FeedEntry e = (FeedEntry) store.getEntries().elementAt(0);
        assertEquals("Markets open higher", e.getTitle());
        assertEquals(JUNE_1_2012_10H, e.getDate());
        assertEquals("http://127.0.0.1:1/media/a.png", e.getThumbnailUrl());
        assertEquals("http://127.0.0.1:1/media/news.mp3", e.getAudioUrl());
        assertEquals("world-wire", e.getFeedName());
    }

    private static void push(final String json) {
        // Hands the JSON to ReaderService as an incoming item with timestamp 0.
        ReaderService.getInstance().onItem(new Stanza() {
            public long getTimestamp() { return 0; }
            public MessagePayload getExtension() { return new MessagePayload(json, "k", null); }
        });
    }

    @Test
    public void trendingFeedsAndTheirItemsFillTheTrendingLists() throws Exception {
        ReaderService.getInstance().setMode(0);
        ScreenState.setCurrent(new BrowserScreen());
        // With a BrowserScreen current the trending parse fills the trending list and switches to
        // TrendingScreen; the source's code is expected as -2.
        FeedParser.getInstance().parseTrending(doc(TRENDING), null);
        FeedSource feed = (FeedSource) store.getTrendingSources().elementAt(0);
        assertEquals("tech-bytes", feed.id);
        assertEquals(-2, feed.code);
        assertTrue(ScreenState.getCurrent() instanceof TrendingScreen);

        // Parsed while TrendingScreen is current, two items are stored in document order and the
        // articles screen opens.
        FeedParser.getInstance().parseTrendingItems(doc("<feed xmlns:feeder=\"urn:reader\"><title>T</title><link/><id>x</id>"
                + "<updated>2012-06-01T10:00:00Z</updated>\n" + trendingItem(1) + trendingItem(2) + "</feed>"), null);
        assertTrue(ScreenState.getCurrent() instanceof FeedArticlesScreen);
        Vector items = store.getFeedItems();
        assertEquals(2, items.size());
        FeedItem first = (FeedItem) items.elementAt(0);
        FeedItem second = (FeedItem) items.elementAt(1);
        assertEquals("Tech Bytes", first.getFeedTitle());
        assertEquals("Headline 1", first.getTitle());
        assertEquals("41", first.getViewCount());
        assertEquals("http://127.0.0.1:1/media/2.png", second.getImagePath());
        assertNotNull(first.getImageKey());
        assertFalse(first.getImageKey().equals(second.getImageKey()));

        // Items that arrive after their screen was left are dropped.
        ScreenState.clearCurrent();
        FeedParser.getInstance().parseTrendingItems(doc("<feed><title>T</title><link/><id>x</id><updated>u</updated>\n"
                + trendingItem(3) + "</feed>"), null);
        assertEquals(0, store.getFeedItems().size());
    }

    @Test
    public void aFailedImageDownloadLeavesNoFileSoTheNextOneFetchesIt() throws Exception {
        // Three downloads go to the same key: a missing file, a transfer that breaks off, then a
        // full image; the image loading at the end shows neither failure left anything that blocks
        // the last download.
        String media = "http://127.0.0.1:" + Emulator.server.getPort() + "/media/";
        ImageStore images = ImageStore.getInstance();
        images.downloadImage("feed_1_img", media + "missing.png");
        images.downloadImage("feed_1_img", brokenOff());
        images.downloadImage("feed_1_img", media + "park.png");
        assertNotNull(images.loadImage("feed_1_img"));
    }

    /** A URL whose answer breaks off inside the image's bytes. */
    private static String brokenOff() throws Exception {
        // Listens on an ephemeral loopback port with a backlog of 1; the URL is returned before
        // the thread accepts, and the bound socket queues the connection until then.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    Socket s = listener.accept();
                    s.getInputStream().read(new byte[4096]);
                    // The chunk header announces 0x400, that is 1024, bytes but only six follow,
                    // and the socket closes after 200 ms, so the body ends early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\ncontent-type: image/png\r\ntransfer-encoding: chunked\r\n\r\n400\r\n\u0089PNG\r\n".getBytes("ISO-8859-1"));
                    s.getOutputStream().flush();
                    Thread.sleep(200);
                    s.close();
                    listener.close();
                } catch (Exception e) {
                }
            }
        }.start();
        return "http://127.0.0.1:" + listener.getLocalPort() + "/media/park.png";
    }

    @Test
    public void removingTheOnlySourceOfACategoryWorksBeforeAnyCategoryIsStored() {
        Vector feeds = new Vector();
        feeds.addElement(new FeedSource("Tech Bytes", "tech-bytes"));
        // Category 3 has just this one source while no category list is stored; the removal must
        // leave the list null rather than fail.
        store.setItemsFor(3, feeds);
        store.setNamedValues(null);
        store.removeNamedValueIfMatch(3, "tech-bytes");
        assertNull(store.getNamedValues());
    }

    @Test
    public void deleteTreeRemovesAFolderWithASubfolder() throws Exception {
        File tree = new File(Emulator.ROOT, "C:/private/tree");
        new File(tree, "sub").mkdirs();
        new File(tree, "sub/a.txt").createNewFile();
        new File(tree, "b.txt").createNewFile();
        // The file URL maps onto Emulator.ROOT, so this removes the folder with its subfolder and
        // both files.
        assertTrue(FileUtil.deleteTree("file:///C:/private/tree/"));
        assertFalse(tree.exists());
    }
}
