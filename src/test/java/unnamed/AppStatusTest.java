package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What the app hears from the phone's status services (AppStatusService, UiStatusService) as
 * ReaderMIDlet subscribes to them at its start: the browser suite leaving after Read more, the push
 * enabler uninstalled (last: it takes the app offline), the display going off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStatusTest {

    private static final File SUITES = new File(Emulator.ROOT, "C:/predefjava/predefcollections");

    private static ReaderMIDlet midlet;

    @BeforeClass
    public static void launch() throws Exception {
        // The start as StartTest makes it, the push enabler installed, then the browser suite the
        // phone ships beside it.
        StartTest.launch();
        midlet = ReaderMIDlet.getInstance();
        File suite = new File(SUITES, "OviBrowser");
        suite.mkdirs();
        Files.write(new File(suite, "OviBrowser.jad").toPath(),
                "MIDlet-Name: OviBrowser\nMIDlet-Vendor: Nokia\nMIDlet-Version: 1.0.0\n".getBytes(StandardCharsets.UTF_8));
        new FileOutputStream(new File(suite, "OviBrowser.jar")).close();
    }

    private static void waitFor(Callable done) throws Exception {
        for (int i = 0; i < 300 && !Boolean.TRUE.equals(done.call()); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean bookshelfShown() {
        ScreenState screen = ScreenState.getCurrent();
        return screen instanceof BrowserScreen && ReaderMIDlet.getDisplay().getCurrent() == ((BrowserScreen) screen).getMainView();
    }

    @Test
    public void displayOffReportsTheOpenedArticles() throws Exception {
        final File opened = new File(Emulator.ROOT, "C:/private/trendingfeeds.txt");
        TrendingFeeds.getInstance().appendTrendingFeed("world-wire", "http://127.0.0.1/site/world-wire/climate.html");
        Files.write(new File(System.getProperty("stubs.push.dir"), "screen.power").toPath(), "DisplayOff".getBytes(StandardCharsets.UTF_8));
        // The report is deleted once TopicsReport has answered 200.
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(!opened.exists());
            }
        });
        assertFalse(opened.exists());
    }

    @Test
    public void readMoreOpensTheLinkOnceAndTheBookshelfComesBack() throws Exception {
        // As the Read more button does.
        midlet.setPendingUrl(true, "http://127.0.0.1/site/world-wire/climate.html");
        midlet.onForegroundChanged(true);
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(!midlet.isUrlPending() && bookshelfShown());
            }
        });
        // Nothing left to open on the next return to the foreground.
        assertFalse(midlet.isUrlPending());
        assertTrue(bookshelfShown());
    }

    @Test
    public void uninstalledEnablerShutsThePushServiceDown() throws Exception {
        File suite = new File(SUITES, "Notifications");
        new File(suite, "Notifications.jad").delete();
        new File(suite, "Notifications.jar").delete();
        suite.delete();
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(midlet.isUninstalled());
            }
        });
        assertTrue(midlet.isUninstalled());
        assertEquals(2, ReaderService.getInstance().getMode());
        assertNull(ReaderService.sessionOf(ReaderService.getInstance()));
    }
}
