/*
 * Starts the app once, seeds FeedManager with categories and feeds, then pushes directory, search
 * and trending screens on top of a mode-0 BrowserScreen and drives them with gestures, pointer
 * presses and soft-key commands. Every tap or press paints first, and the tap point is found by
 * adding up a component's offsets until the enclosing ScrollList is reached. Screen changes are
 * awaited by polling for up to about five seconds; private fields are read through reflection.
 * After each test the named values, items, trending sources and feed items held by FeedManager are
 * cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Directory, search and trending screens, pushed the way the bookshelf pushes them and driven by
 * gestures and pointer input on their canvases.
 */
public class DirectoryTest {

    @BeforeClass
    public static void startApp() throws Exception {
        Emulator.startApp();
    }

    @After
    public void leave() {
        ScreenState.clearCurrent();
        FeedManager.getInstance().setNamedValues(null);
        FeedManager.getInstance().clearItems();
        FeedManager.getInstance().setTrendingSources(null);
        FeedManager.getInstance().clearFeedItems();
    }

    /** The bookshelf the directory screens are pushed from (BrowserScreen.commandAction). */
    private static BrowserScreen bookshelf() {
        // Mode 0 is set before the screen is built, so the screen is created under that mode.
        ReaderService.getInstance().setMode(0);
        BrowserScreen screen = new BrowserScreen();
        ScreenState.setCurrent(screen);
        // connected: the app takes its "Connecting.." note down, which otherwise stays over every screen
        screen.hideProgress();
        return screen;
    }

    private static FeedSource feed(String title, String id, int category) {
        FeedSource m = new FeedSource(title, id);
        // The category number goes into code; data is set to a fixed string.
        m.code = category;
        m.data = "feed16";
        return m;
    }

    private static void categories() {
        Vector v = new Vector();
        // Category ids 1 and 2; the feed tests put their feeds under id 1, the News row tapped
        // first.
        v.addElement(new NamedValue("News", 1, false));
        v.addElement(new NamedValue("Sports", 2, false));
        FeedManager.getInstance().addNamedValues(v);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void waitFor(Callable done) throws Exception {
        // Up to 100 × 50 ms; a timeout is left for the next assertion to report.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(done.call()); i++) {
            Thread.sleep(50);
        }
    }

    private static Callable current(final Class type) {
        return new Callable() {
            // True once the current ScreenState is of the given type, e.g. after a tap pushes a
            // new screen.
            public Object call() { return Boolean.valueOf(type.isInstance(ScreenState.getCurrent())); }
        };
    }

    /** The OK soft key on a displayable, as the emulator delivers it. */
    private static void ok(Displayable d) throws Exception {
        // Reflection reads the displayable's commands and listener; the first command of type OK
        // is sent, and if none exists nothing happens.
        Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector v = (Vector) commands.invoke(d, new Object[0]);
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            if (c.getCommandType() == Command.OK) {
                ((CommandListener) listener.invoke(d, new Object[0])).commandAction(c, d);
                return;
            }
        }
    }

    private static Displayable shown() {
        // Settling first lets pending display changes finish, so an alert or text box just
        // requested is what is returned.
        Emulator.settle();
        return ReaderMIDlet.getDisplay().getCurrent();
    }

    /** What the phone's screen does with a canvas before the user can touch it. */
    private static void paint(GestureCanvas canvas) {
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }

    /** The list of a screen: the ScrollList among its root's children, null while unbuilt. */
    private static ScrollList list(GestureCanvas canvas) {
        // The first ScrollList child of the root is taken; null means the screen has not built its
        // list yet.
        Vector children = canvas.getRoot().children;
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof ScrollList) {
                return (ScrollList) children.elementAt(i);
            }
        }
        return null;
    }

    /** Screen position of a component inside a list row, a few pixels into it. */
    private static int[] at(ScrollList list, Component c) {
        // Starts two pixels in from the list's top-left corner and adds the offsets of the
        // component and each parent until the list; e.g. list at (0, 40), row at (0, 100), button
        // at (150, 30) in the row give (152, 172).
        int x = list.bounds.x + 2;
        int y = list.bounds.y + 2;
        for (Component p = c; p != null && p != list; p = p.getParent()) {
            x += p.getX();
            y += p.getY();
        }
        return new int[] {x, y};
    }

    private static void tapRow(GestureCanvas canvas, int index) {
        paint(canvas);
        ScrollList list = list(canvas);
        // Taps two pixels inside the row's top-left corner.
        int[] p = at(list, ScrollList.getModel(list).getItem(index));
        canvas.gestureAction(canvas, null, new GestureEventImpl(1, p[0], p[1]));
    }

    /** A press and release in the middle of a button. */
    private static void press(GestureCanvas canvas, Component button) {
        paint(canvas);
        int[] p = at(list(canvas), button);
        // Half the button's width and height move the point from its corner to its middle.
        int x = p[0] + button.getWidth2() / 2;
        int y = p[1] + button.getHeight2() / 2;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    private static SearchForm directory() {
        SearchScreen screen = new SearchScreen();
        // The search screen is pushed on a bookshelf as BrowserScreen would push it; its form is
        // what the tests drive.
        bookshelf().push(screen);
        return SearchScreen.getSearchForm(screen);
    }

    @Test
    public void categoryListShowsTheCategories() {
        categories();
        SearchForm form = directory();
        // Identity check: the form itself must be the current displayable.
        assertTrue(shown() == form);
        ListModel rows = ScrollList.getModel(list(form));
        assertEquals(2, rows.size());
        assertEquals("News", CategoryRow.getMessage((CategoryRow) rows.getItem(0)).name);
        assertEquals("Sports", CategoryRow.getMessage((CategoryRow) rows.getItem(1)).name);
    }

    @Test
    public void tapOnAFreshCategoryOpensItsFeeds() throws Exception {
        categories();
        Vector feeds = new Vector();
        feeds.addElement(feed("World Wire", "world-wire", 1));
        feeds.addElement(feed("Austin Daily", "austin-daily", 1));
        FeedManager.getInstance().setItemsFor(1, feeds);
        // A timestamp ten minutes (600000 ms) ahead of now makes category 1 the fresh case this
        // test names.
        FeedManager.getInstance().setTimestamp(1, System.currentTimeMillis() + 600000L);
        SearchForm form = directory();

        tapRow(form, 0);
        waitFor(current(ItemDetailScreen.class));

        assertTrue(ScreenState.getCurrent() instanceof ItemDetailScreen);
        CategoryFeedsForm list = (CategoryFeedsForm) shown();
        assertEquals(2, CategoryFeedsForm.getItems(list).size());
        assertTrue(CategoryFeedsForm.getItems(list).getItem(0) instanceof FeedItemRow);
    }

    @Test
    public void emptyKeywordShowsThePromptAndSendsNothing() throws Exception {
        categories();
        final SearchForm form = directory();
        ScreenState screen = ScreenState.getCurrent();
        TextEditorElement field = (TextEditorElement) field(form, "searchField");
        // A tap on the field focuses the editor and clears the hint; the user confirms no text.
        form.gestureAction(form, null, new GestureEventImpl(1, field.getX() + 2, field.getY() + 2));
        // The tap leaves the editor content empty; OK then confirms no text.
        assertEquals("", field.editor.getContent());
        Displayable box = shown();
        assertTrue(box instanceof TextBox);
        ok(box);
        assertTrue(shown() == form);

        // The field named suggestionMenu holds the search button pressed below.
        SearchButton search = (SearchButton) field(form, "suggestionMenu");
        assertTrue(search.visible);
        form.pointerPressed(search.getX() + 2, search.getY() + 2);
        form.pointerReleased(search.getX() + 2, search.getY() + 2);

        Displayable alert = shown();
        assertTrue(alert instanceof Alert);
        assertEquals("Enter a keyword to find feeds", ((Alert) alert).getString());
        // No request: no wait note, and no result list or "No results" alert follows.
        assertEquals(-1000L, ((Long) field(screen, "requestId")).longValue());
        // Half a second gives any late screen change time to happen before checking nothing
        // replaced the alert.
        Thread.sleep(500);
        assertTrue(ScreenState.getCurrent() == screen);
        assertTrue(shown() == alert);
        assertNull(FeedManager.getInstance().getKeywordSources());
    }

    @Test
    public void subscribeCallsTheServiceAndTurnsToRemove() throws Exception {
        categories();
        Vector feeds = new Vector();
        feeds.addElement(feed("Tech Bytes", "tech-bytes", 1));
        FeedManager.getInstance().setItemsFor(1, feeds);
        FeedManager.getInstance().setTimestamp(1, System.currentTimeMillis() + 600000L);
        tapRow(directory(), 0);
        waitFor(current(ItemDetailScreen.class));
        CategoryFeedsForm list = (CategoryFeedsForm) shown();
        FeedItemRow row = (FeedItemRow) CategoryFeedsForm.getItems(list).getItem(0);
        CategorySubscribeButton button = (CategorySubscribeButton) field(row, "subscribeButton");
        // A feed not yet subscribed starts with subscribed false.
        assertFalse(button.subscribed);

        // The row is expanded first, so its subscribe button is laid out where press aims.
        tapRow(list, 0);
        assertTrue(FeedItemRow.isExpanded(row));
        press(list, button);

        assertTrue(button.subscribed);
        assertEquals("Remove", field(button, "label"));
        // The category is marked stale, and offline the service queues the subscription.
        assertEquals(-1L, FeedManager.getInstance().getTimestamp(1));
        waitFor(new Callable() {
            public Object call() { return Boolean.valueOf(FeedManager.getInstance().isFeedEnabled("tech-bytes")); }
        });
        assertTrue(FeedManager.getInstance().isFeedEnabled("tech-bytes"));
    }

    @Test
    public void trendingViewOpensTheFeedsArticles() throws Exception {
        // The bookshelf's Trending soft key as the window sends it; the replacement server lists the
        // international feeds. With no position the app first waits for the no-fix note, shown meanwhile.
        BookshelfCanvas bookshelf = bookshelf().getMainView();
        // Sends the Trending command through the emulator's display access, as the soft key does.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(bookshelf.trendingCommand, bookshelf);
        waitFor(new Callable() {
            public Object call() { return Boolean.valueOf(shown() instanceof Alert && ((Alert) shown()).getString().startsWith("Can't")); }
        });
        assertEquals("Can't find your location. International content is shown.", ((Alert) shown()).getString());
        waitFor(new Callable() {
            public Object call() throws Exception {
                // The screen is current before its list is built.
                ScreenState screen = ScreenState.getCurrent();
                return Boolean.valueOf(screen instanceof TrendingScreen && field(screen, "listView") != null
                        && list((TrendingFeedsForm) field(screen, "listView")) != null);
            }
        });
        TrendingFeedsForm list = (TrendingFeedsForm) field(ScreenState.getCurrent(), "listView");
        // The list must hold at least one feed row from the server's answer.
        assertTrue(ScrollList.getModel(list(list)).size() > 0);
        FeedRowItem row = (FeedRowItem) ScrollList.getModel(list(list)).getItem(0);

        tapRow(list, 0);
        assertTrue(FeedRowItem.isExpanded(row));
        // Pressing the view button of the expanded row opens the feed's articles.
        press(list, (Component) field(row, "viewButton"));
        // FeedArticlesScreen shows its articles once they are loaded.
        waitFor(new Callable() {
            public Object call() { return Boolean.valueOf(shown() instanceof ChannelListScreen); }
        });
        // The current ScreenState is FeedArticlesScreen while the displayable shown is its
        // ChannelListScreen.
        assertTrue(ScreenState.getCurrent() instanceof FeedArticlesScreen);
        ChannelListScreen articles = (ChannelListScreen) shown();
        ListModel rows = ChannelListScreen.getItems(articles);
        assertTrue(rows.size() > 0);
        assertTrue(rows.getItem(0) instanceof FeedItemView);

        // Back with an article expanded returns to the trending list.
        tapRow(articles, 0);
        assertTrue(FeedItemView.isExpanded((FeedItemView) rows.getItem(0)));
        ((FeedArticlesScreen) ScreenState.getCurrent()).commandAction(articles.backCommand, articles);
        assertTrue(ScreenState.getCurrent() instanceof TrendingScreen);
    }
}
