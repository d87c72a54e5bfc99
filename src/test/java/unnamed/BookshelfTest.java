/*
 * Starts the app once, then in each test seeds FeedManager with entries of source "src1", builds a
 * fresh BrowserScreen under a chosen ReaderService mode and drives its BookshelfCanvas through
 * taps, pointer events and emulator drags. Every tap paints first, so rows have the positions and
 * offsets the tap is aimed at. Work a tap hands to a helper thread is awaited by polling a
 * condition and then taking the canvas's items lock. Private state (slots, hintPanel, infoBar,
 * scrollOffset, statusText) is read through reflection. After each test the current screen, the
 * listener and every entry are removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main screen: BookshelfCanvas as BrowserScreen builds it, driven by gestures and pointer
 * input as the emulator delivers them.
 */
public class BookshelfTest {

    @BeforeClass
    public static void startApp() throws Exception {
        // Runs once for the class, so every test shares one app and its singletons; only the
        // @After method keeps the tests apart.
        Emulator.startApp();
        // As on a later start: no welcome notes over the list.
        ReaderService.getInstance().dismiss(true);
    }

    @After
    public void leave() {
        ScreenState.clearCurrent();
        // The listener is cleared before the loop below, so the removals are not reported to one
        // left behind by the test.
        FeedManager.getInstance().setListener((ItemListener) null);
        // getEntries is read again on each pass, so the loop ends as soon as the last entry is
        // gone and does not run at all when the test added none.
        while (!FeedManager.getInstance().getEntries().isEmpty()) {
            FeedManager.getInstance().removeLastEntry();
        }
    }

    /**
     * Every entry belongs to source "src1", which is what removeEntriesFor("src1") later empties;
     * arrived is the entry's arrival time, 0 everywhere except the badge test.
     */
    private static FeedEntry entry(String id, long arrived) {
        FeedManager.getInstance().addMessage(new FeedSource("Source one", "src1"));
        FeedEntry e = new FeedEntry("src1", id, 0, "Headline " + id, "Body of " + id,
                "http://127.0.0.1:1/a/" + id, arrived);
        FeedManager.getInstance().addEntry(e);
        return e;
    }

    /**
     * Mode 1 is the one that shows the article list, as entriesBecomeArticleRows checks.
     */
    private static BookshelfCanvas open() {
        return open(1);
    }

    private static BookshelfCanvas open(int mode) {
        ScreenState.clearCurrent();
        // The mode is set before the BrowserScreen is constructed, because the tests read the list
        // or notice the screen shows straight after this returns.
        ReaderService.getInstance().setMode(mode);
        BrowserScreen screen = new BrowserScreen();
        ScreenState.setCurrent(screen);
        return screen.getMainView();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException here.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Waits for a helper thread of the screen (tap, flush) to show its work, then for it to leave
     * the items lock it works under.
     */
    private static void waitFor(BookshelfCanvas canvas, Callable done) throws Exception {
        // Polls for up to 100 × 50 ms, about five seconds; a timeout does not fail here, the
        // assertion that follows reports it.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(done.call()); i++) {
            Thread.sleep(50);
        }
        // Entering the block waits until the helper thread releases the lock, so everything it
        // changed under the lock is complete before the test asserts.
        synchronized (BookshelfCanvas.getItemsLock(canvas)) {
            // the helper thread is done
        }
    }

    /** Paints the canvas as the display does; the list shows (and makes tappable) what it paints. */
    private static void paint(BookshelfCanvas canvas) {
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }

    private static void tap(BookshelfCanvas canvas, int x, int y) {
        // Painting first lays out the list so the coordinates hit what is now on screen.
        paint(canvas);
        canvas.gestureAction(canvas, null, new GestureEventImpl(1, x, y));
    }

    private static int rowY(BookshelfCanvas canvas, int index) {
        // Two pixels below the row's top keeps the point inside the row rather than on its edge;
        // e.g. list top 40 and row offset 120 give y = 162.
        return BookshelfCanvas.getListView(canvas).bounds.y + BookshelfCanvas.getItems(canvas).getOffset(index) + 2;
    }

    @Test
    public void entriesBecomeArticleRows() {
        entry("e1", 0);
        entry("e2", 0);
        BookshelfCanvas canvas = open();
        ListModel items = BookshelfCanvas.getItems(canvas);
        // Both entries arrived at time 0, so only their insertion order decides the row order.
        assertEquals(2, items.size());
        // FeedManager keeps the newest entry first, and so does the list.
        assertEquals("e2", ((ArticlePage) items.getItem(0)).getFeed().getId());
        assertEquals("e1", ((ArticlePage) items.getItem(1)).getFeed().getId());
    }

    @Test
    public void modeChoosesTheNoticeInPlaceOfTheList() throws Exception {
        assertTrue(BookshelfCanvas.getItems(open(2)).getItem(0) instanceof OfflineNotice);
        assertTrue(BookshelfCanvas.getItems(open(-1)).getItem(0) instanceof NoNetworkNotice);
        // Online with no entries known yet: "Connecting.." over an empty list, as on a first start.
        ScreenState.clearCurrent();
        FeedManager.getInstance().setNoticeShown(false);
        // With the notice flag false and mode 0, the list holds no rows at all.
        assertEquals(0, BookshelfCanvas.getItems(open(0)).size());
        // Known to be empty: the welcome notice.
        ScreenState.clearCurrent();
        FeedManager.getInstance().setNoticeShown(true);
        assertTrue(BookshelfCanvas.getItems(open(1)).getItem(0) instanceof WelcomeItem);
        // Going offline over painted articles (ReaderService.shutdown): no row keeps an article's image.
        entry("e1", 0);
        BookshelfCanvas canvas = open(1);
        paint(canvas);
        canvas.showNotice(2);
        paint(canvas);
        // After the offline notice is painted over painted articles, the list view's private slots
        // are checked one by one.
        CachedImage[] slots = (CachedImage[]) field(BookshelfCanvas.getListView(canvas), "slots");
        for (int i = 0; i < slots.length; i++) {
            assertFalse(slots[i].bounds instanceof ArticlePage);
        }
        // Offline, an entry kept behind the notice; its feed's channel then closes: the notice stays.
        ReaderService.getInstance().setMode(2);
        entry("e2", 0);
        FeedManager.getInstance().removeEntriesFor("src1");
        assertTrue(FeedManager.getInstance().getEntries().isEmpty());
        assertTrue(BookshelfCanvas.getItems(canvas).getItem(0) instanceof OfflineNotice);
    }

    @Test
    public void tapExpandsOneArticleAndCollapsesTheOther() throws Exception {
        entry("e1", 0);
        entry("e2", 0);
        final BookshelfCanvas canvas = open();
        final ArticlePage first = (ArticlePage) BookshelfCanvas.getItems(canvas).getItem(0);
        final ArticlePage second = (ArticlePage) BookshelfCanvas.getItems(canvas).getItem(1);
        // Taken before any tap, while every row is collapsed.
        int collapsedHeight = second.bounds.height;

        tap(canvas, 10, rowY(canvas, 0));
        waitFor(canvas, new Callable() {
            public Object call() { return Boolean.valueOf(ArticlePage.isExpanded(first)); }
        });
        assertTrue(ArticlePage.isExpanded(first));
        assertTrue(first.bounds.height > collapsedHeight);

        // Tapping the second row while the first is expanded must collapse the first.
        tap(canvas, 10, rowY(canvas, 1));
        waitFor(canvas, new Callable() {
            public Object call() { return Boolean.valueOf(ArticlePage.isExpanded(second)); }
        });
        assertTrue(ArticlePage.isExpanded(second));
        assertFalse(ArticlePage.isExpanded(first));
        // The second row starts right below the collapsed first one again.
        assertEquals(first.bounds.height, BookshelfCanvas.getItems(canvas).getOffset(1));
    }

    @Test
    public void expandedArticleWithoutDescriptionIsLaidOutAgain() throws Exception {
        FeedManager.getInstance().addMessage(new FeedSource("Source one", "src1"));
        // The description is the empty string, the case this test names.
        FeedManager.getInstance().addEntry(new FeedEntry("src1", "e1", 0, "Headline e1", "", "http://127.0.0.1:1/a/e1", 0));
        BookshelfCanvas canvas = open();
        final ArticlePage page = (ArticlePage) BookshelfCanvas.getItems(canvas).getItem(0);
        tap(canvas, 10, rowY(canvas, 0));
        waitFor(canvas, new Callable() {
            public Object call() { return Boolean.valueOf(ArticlePage.isExpanded(page)); }
        });
        int height = page.bounds.height;

        // As a thumbnail arriving (onComplete) or the footer clock (FooterRefreshThread) does.
        ArticlePage.rebuildFooter(page, true);
        // Rebuilding the footer and laying the page out again must not collapse it or change its
        // expanded height.
        page.relayout(false);
        paint(canvas);
        assertTrue(ArticlePage.isExpanded(page));
        assertEquals(height, page.bounds.height);
    }

    @Test
    public void listenPlaysTheAudioOrShowsTheError() throws Exception {
        String media = "http://127.0.0.1:" + Emulator.server.getPort() + "/media/";
        FeedEntry e = entry("e1", 0);
        e.setAudioUrl(media + "jingle.wav");
        e.setAudioType("audio/x-wav");
        final BookshelfCanvas canvas = open();
        final ArticlePage page = (ArticlePage) BookshelfCanvas.getItems(canvas).getItem(0);
        // No panel exists until Listen is tapped.
        assertNull(field(canvas, "hintPanel"));
        tap(canvas, 10, rowY(canvas, 0));
        waitFor(canvas, new Callable() {
            public Object call() { return Boolean.valueOf(ArticlePage.isExpanded(page)); }
        });

        PlayerPanel panel = tapListen(canvas, page, "playing");
        assertEquals(media + "jingle.wav", field(AudioEngine.getInstance(), "streamUrl"));
        // Shifting right by 24 keeps only the top byte of color2; e.g. 0xFF123456 >>> 24 is 0xFF.
        assertEquals(0xFF, ((Integer) field(field(panel, "statusLabel"), "color2")).intValue() >>> 24);
        // The tone lasts a second; at its end the panel closes.
        waitFor(canvas, new Callable() {
            public Object call() throws Exception { return Boolean.valueOf(field(canvas, "hintPanel") == null); }
        });
        assertNull(field(canvas, "hintPanel"));

        // A file the server does not have must end in the error status.
        e.setAudioUrl(media + "missing.wav");
        tapListen(canvas, page, "something went wrong");

        // Stopped while starting (going offline or leaving resets the engine): no error follows.
        e.setAudioUrl(media + "jingle.wav");
        panel = tapListen(canvas, page, "please wait..");
        AudioEngine engine = AudioEngine.getInstance();
        // Waits up to 200 × 10 ms for the player to reach PREFETCHED, so stop() lands while
        // playback is still starting.
        for (int i = 0; i < 200 && !(AudioEngine.getPlayer(engine) != null
                && AudioEngine.getPlayer(engine).getState() == Player.PREFETCHED); i++) {
            Thread.sleep(10);
        }
        engine.stop();
        // The pause leaves time for a late error from the stopped start to reach the panel before
        // statusText is checked.
        Thread.sleep(800);
        assertEquals(AudioEngine.READY, engine.getState());
        assertEquals("", field(panel, "statusText"));
    }

    @Test
    public void playerScreenPlaysALocalFile() throws Exception {
        // Copies the tone byte by byte from the local server into the emulator's file area, so the
        // player opens it through a file URL.
        File file = new File(Emulator.ROOT, "C:/private/jingle.wav");
        InputStream in = new URL("http://127.0.0.1:" + Emulator.server.getPort() + "/media/jingle.wav").openStream();
        OutputStream out = new FileOutputStream(file);
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        in.close();
        out.close();
        AudioPlayerScreen player = new AudioPlayerScreen(null, "file:///C:/private/jingle.wav", null);
        player.build();
        for (int i = 0; i < 100 && !"playing".equals(field(player, "statusText")); i++) {
            Thread.sleep(50);
        }
        assertEquals("playing", field(player, "statusText"));
        // refresh runs only after the status is checked; the copied file is then removed.
        player.refresh();
        file.delete();
    }

    /** Taps the expanded page's Listen button and waits for the player panel to show the status. */
    private static PlayerPanel tapListen(BookshelfCanvas canvas, ArticlePage page, String status) throws Exception {
        // The Listen button is the first one in the action row of the expanded page.
        ListenButton listen = (ListenButton) field(page, "listenButton");
        Component row = listen.getParent();
        // The button's position is the sum of its own x and those of its row, the row's parent and
        // the page; y also adds the list's top.
        int x = row.getX() + listen.getX() + page.getX() + row.getParent().getX() + 2;
        int y = BookshelfCanvas.getListView(canvas).bounds.y + page.getY()
                + row.getParent().getY() + row.getY() + listen.getY() + 2;
        tap(canvas, x, y);

        // The Listen tap puts a PlayerPanel into the canvas's hintPanel field.
        PlayerPanel panel = (PlayerPanel) field(canvas, "hintPanel");
        assertNotNull(panel);
        for (int i = 0; i < 100 && !status.equals(field(panel, "statusText")); i++) {
            Thread.sleep(50);
        }
        assertEquals(status, field(panel, "statusText"));
        return panel;
    }

    @Test
    public void badgeTapFlushesPendingEntries() throws Exception {
        entry("e1", 0);
        final BookshelfCanvas canvas = open();
        // Arriving a minute after the shown item, this one waits behind the badge.
        entry("e2", 60000);
        assertEquals(1, BookshelfCanvas.getItems(canvas).size());
        assertEquals(1, BookshelfCanvas.getPendingItems(canvas).size());
        UnreadBadge badge = (UnreadBadge) field(canvas, "infoBar");
        assertNotNull(badge);

        // Presses the middle of the badge with raw pointer calls rather than a gesture event.
        int x = badge.getX() + badge.bounds.width / 2;
        int y = badge.getY() + badge.bounds.height / 2;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        waitFor(canvas, new Callable() {
            public Object call() { return Boolean.valueOf(BookshelfCanvas.getItems(canvas).size() == 2); }
        });

        assertEquals(2, BookshelfCanvas.getItems(canvas).size());
        assertEquals("e2", ((ArticlePage) BookshelfCanvas.getItems(canvas).getItem(0)).getFeed().getId());
        assertEquals(0, BookshelfCanvas.getPendingItems(canvas).size());
        // Once nothing is pending, the badge is taken away.
        assertNull(field(canvas, "infoBar"));
    }

    @Test
    public void dragScrollsTheList() throws Exception {
        // Ten entries give the list content to scroll.
        for (int i = 0; i < 10; i++) {
            entry("e" + i, 0);
        }
        BookshelfCanvas canvas = open();
        // Settling before painting lets the screen finish laying out the new rows.
        Emulator.settle();
        paint(canvas);
        ScrollList list = BookshelfCanvas.getListView(canvas);
        int y = list.bounds.y + 150;

        // A slow drag 90 px up, as the pointer sends it: the content follows the finger.
        Emulator.input().pointerPressed(20, y);
        Emulator.input().pointerDragged(20, y - 30);
        Emulator.input().pointerDragged(20, y - 60);
        Emulator.input().pointerDragged(20, y - 90);
        // The pause before release keeps the motion a slow drag; three moves of 30 px add up to
        // the 90 checked below.
        Thread.sleep(200);
        Emulator.input().pointerReleased(20, y - 90);
        Emulator.settle();

        assertEquals(Integer.valueOf(90), field(list, "scrollOffset"));
    }

    @Test
    public void thumbnailTapShowsTheImageFullScreen() throws Exception {
        String base = "http://127.0.0.1:" + Emulator.server.getPort();
        FeedEntry e = entry("e1", 0);
        e.setThumbnailUrl(base + "/media/park.png");
        BookshelfCanvas canvas = open();
        final ArticlePage page = (ArticlePage) BookshelfCanvas.getItems(canvas).getItem(0);
        waitFor(canvas, new Callable() {
            public Object call() throws Exception { return Boolean.valueOf(field(page, "thumbnail") != null); }
        });

        // The thumbnail sits in the summary panel of the collapsed page.
        ThumbnailImage thumbnail = (ThumbnailImage) field(page, "thumbnail");
        Component panel = (Component) field(page, "summaryPanel");
        Component box = (Component) field(page, "contentBox");
        // The thumbnail's position sums its own x with the summary panel, content box and page; y
        // also adds the list's top.
        int x = page.getX() + box.getX() + panel.getX() + thumbnail.getX() + 2;
        int y = BookshelfCanvas.getListView(canvas).bounds.y + page.getY() + box.getY() + panel.getY() + thumbnail.getY() + 2;
        tap(canvas, x, y);

        assertTrue(ScreenState.getCurrent() instanceof ImageScreen);
    }

    @Test
    public void readMoreHandsTheLinkToTheBrowser() throws Exception {
        // The browser suite installed on the phone.
        File suite = new File(Emulator.ROOT, "C:/predefjava/predefcollections/browser");
        suite.mkdirs();
        Writer jad = new FileWriter(new File(suite, "browser.jad"));
        // A descriptor with vendor and name and an empty jar stand for the installed browser
        // suite.
        jad.write("MIDlet-Vendor: Nokia\nMIDlet-Name: OviBrowser\n");
        jad.close();
        new FileOutputStream(new File(suite, "browser.jar")).close();
        try {
            entry("e1", 0);
            final BookshelfCanvas canvas = open();
            final ArticlePage page = (ArticlePage) BookshelfCanvas.getItems(canvas).getItem(0);
            tap(canvas, 10, rowY(canvas, 0));
            waitFor(canvas, new Callable() {
                public Object call() { return Boolean.valueOf(ArticlePage.isExpanded(page)); }
            });

            BrowserLinkElement readMore = (BrowserLinkElement) field(page, "readMoreButton");
            Component row = readMore.getParent();
            int x = page.getX() + row.getParent().getX() + row.getX() + readMore.getX() + 2;
            int y = BookshelfCanvas.getListView(canvas).bounds.y + page.getY()
                    + row.getParent().getY() + row.getY() + readMore.getY() + 2;
            tap(canvas, x, y);

            assertTrue(ReaderMIDlet.getInstance().isUrlPending());
            assertEquals("http://127.0.0.1:1/a/e1", ReaderMIDlet.getPendingUrlOf(ReaderMIDlet.getInstance()));
        } finally {
            ReaderMIDlet.getInstance().setPendingUrl(false, null);
            new File(suite, "browser.jad").delete();
            new File(suite, "browser.jar").delete();
            suite.delete();
        }
    }
}
