package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The home-screen item: IdleScreenManager puts NotificationItem on the home screen at event 0,
 * the item shows the feed status, and a tap on it opens the app on that article.
 */
public class HomeScreenItemTest {

    @BeforeClass
    public static void startApp() {
        Emulator.startApp();
        ReaderService.getInstance().dismiss(true);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void itemShowsTheNewArticleAndATapOpensIt() throws Exception {
        // Online, one subscribed feed with one new article, as the parser stores it.
        ReaderService.getInstance().setMode(1);
        FeedManager.getInstance().addMessage(new FeedSource("Source one", "src1"));
        FeedEntry entry = new FeedEntry("src1", "e1", 0, "Headline e1", "Body of e1", "http://127.0.0.1:1/a/e1", 0);
        FeedManager.getInstance().addEntry(entry);
        FeedManager.getInstance().addRecent(entry);

        // The item is placed on the home screen, which shows it.
        IdleScreenManager.getInstance().eventAction(0);
        assertTrue(IdleScreenManager.getInstance().isActive());
        NotificationItem item = (NotificationItem) field(IdleScreenManager.getInstance(), "notificationItem");
        item.showNotify();

        FeedStatusManager.getInstance().requestRefresh();
        FeedStatus status = null;
        for (int i = 0; i < 100 && (status == null || !"Headline e1".equals(status.message)); i++) {
            Thread.sleep(50);
            status = (FeedStatus) field(item, "feed");
        }
        assertEquals("Headline e1", status.message);
        assertEquals("Source one", status.title);
        item.paint(Image.createImage(240, 80).getGraphics(), 240, 80);

        // A tap on the item (outside its icon) asks for that article and brings the app forward.
        item.pointerPressed(20, 60);
        item.pointerReleased(20, 60);
        assertEquals("e1", ReaderService.getInstance().getDetail());
        // The app comes forward (headless no home screen lies behind it, so the test says so).
        ReaderMIDlet.getInstance().displayActive(ReaderMIDlet.getDisplay());
        BookshelfCanvas canvas = ((BrowserScreen) ScreenState.getCurrent()).getMainView();
        ArticlePage page = (ArticlePage) BookshelfCanvas.getItems(canvas).getItem(0);
        for (int i = 0; i < 100 && !ArticlePage.isExpanded(page); i++) {
            Thread.sleep(50);
        }
        assertTrue(ArticlePage.isExpanded(page));
        assertEquals("e1", page.getFeed().getId());
        assertNull(ReaderService.getInstance().getDetail());
    }
}
