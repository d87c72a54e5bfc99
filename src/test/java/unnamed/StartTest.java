/*
 * Launches ReaderMIDlet once for the whole class through MicroEmulator, using a copy of the
 * project JAD that points at the local server's port. Before launching, it seeds the emulated file
 * system with an installed Notifications suite and one stored feed. launch saves the start's state
 * code, mode, screen and article check into static fields. startReachesBookshelfWithEnablerChecked
 * asserts those saved values, so later tests can change the service and the suite without
 * affecting that check. The other tests reuse the running midlet, the bookshelf and the server,
 * and they wait with waitFor, which gives up quietly so that their own assertions report a
 * timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.core.MIDletSuite;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDevice;

import server.ReaderServer;

/**
 * The start: the MIDlet launched by MicroEmulator's own launcher with the project's JAD, the
 * enabler check over the registry stand-in, the push session and the enabler download from the
 * replacement server.
 */
public class StartTest {

    /**
     * launch writes the Notifications suite here. missingEnablerIsDownloadedAndInstalled deletes
     * it and expects the registry to find it again only after installEnabler runs.
     */
    private static final File SUITES = new File(Emulator.ROOT, "C:/predefjava/predefcollections");

    /**
     * midletIsMadeWhereNoKeyboardTypeIsSet writes this launched instance back into ReaderMIDlet's
     * instance field after constructing a second MIDlet.
     */
    private static ReaderMIDlet midlet;
    /**
     * These values are captured during launch, before stateOneConnectsAndGoesOnline or the enabler
     * test reset the service. The start's own outcome is therefore checked whatever order the
     * tests run in.
     */
    private static int startCode;
    private static int startMode;
    private static BookshelfCanvas bookshelf;
    private static Object startScreen;
    private static boolean startArticles;

    @BeforeClass
    public static void launch() throws Exception {
        Emulator emulator = Emulator.start();
        // getPort gives the port the server is actually listening on. That same number goes into
        // the proxy settings and the rewritten JAD.
        int port = ReaderServer.start(0).getPort();
        // The enabler's download host is fixed in the code: the proxy setting leads it here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("stubs.push.dir", "target/push");
        File suite = new File(SUITES, "Notifications");
        suite.mkdirs();
        // The seeded JAD declares version 1.1.13, the lowest version that enablerVersionRule shows
        // as accepted (1.1.12 is refused). The check therefore passes and the start code can reach
        // 1.
        Files.write(new File(suite, "Notifications.jad").toPath(),
                "MIDlet-Name: Notifications\nMIDlet-Vendor: Nokia\nMIDlet-Version: 1.1.13\nMIDlet-Jar-Size: 0\n".getBytes(StandardCharsets.UTF_8));
        // This JAR is empty. The enabler test later requires a non-empty JAR, which tells a
        // downloaded suite apart from this seeded one.
        new FileOutputStream(new File(suite, "Notifications.jar")).close();
        // Not the first start (that one covers the bookshelf with a welcome alert): one stored feed.
        File home = new File(Emulator.ROOT, "C:/private");
        new FileOutputStream(new File(home, "ReaderStartup.txt")).close();
        // writeUTF stores a two-byte length followed by the characters of "world-wire". That feed
        // name is the one hasEntryOf looks for during launch.
        DataOutputStream feeds = new DataOutputStream(new FileOutputStream(new File(home, "feeds.txt")));
        feeds.writeUTF("world-wire");
        feeds.close();
        String jad = new String(Files.readAllBytes(new File("src/main/jad/reader.jad").toPath()), StandardCharsets.UTF_8);
        File jadFile = new File("target/start-test.jad");
        Files.write(jadFile.toPath(), jad.replace("127.0.0.1:8080", "127.0.0.1:" + port).getBytes(StandardCharsets.UTF_8));
        // "--appclassloader system" loads the MIDlet with the system class loader. The statics
        // this test reads, such as ReaderMIDlet.getInstance and ReaderService.getInstance, are
        // then the same ones the MIDlet uses.
        emulator.initParams(new ArrayList(Arrays.asList("--appclassloader", "system",
                "com.nokia.mid.appl.reader.ReaderMIDlet", "--propertiesjad", jadFile.getPath())), null, J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = ReaderMIDlet.getInstance();
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(ReaderService.getInstance().getMode() == 1);
            }
        });
        startCode = midlet.getLastStateCode();
        startMode = ReaderService.getInstance().getMode();
        // This cast assumes the start left a BrowserScreen current. Anything else fails the whole
        // class setup.
        bookshelf = ((BrowserScreen) ScreenState.getCurrent()).getMainView();
        // This second wait requires the display to show the bookshelf itself, with no alert
        // covering it, and an entry of the stored feed to have arrived.
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(ReaderMIDlet.getDisplay().getCurrent() == bookshelf && hasEntryOf("world-wire"));
            }
        });
        // Both values are saved even if the wait timed out, so the first test shows which of the
        // two conditions failed.
        startScreen = ReaderMIDlet.getDisplay().getCurrent();
        startArticles = hasEntryOf("world-wire");
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds in all. Any result other than
     * Boolean.TRUE, including null, counts as not done. On timeout it returns without failing.
     */
    private static void waitFor(Callable done) throws Exception {
        for (int i = 0; i < 300 && !Boolean.TRUE.equals(done.call()); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean hasEntryOf(String feed) {
        Vector entries = FeedManager.getInstance().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            // Calling equals on the argument rather than on the entry keeps an entry with a null
            // feed name from throwing.
            if (feed.equals(((FeedEntry) entries.elementAt(i)).getFeedName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startReachesBookshelfWithEnablerChecked() {
        // The bookshelf is on the screen, no note left over it, with the stored feed's articles
        // from the replacement server.
        assertEquals(bookshelf, startScreen);
        assertTrue(startArticles);
        // The installed enabler passed the check and the push stand-in answered.
        assertEquals(1, startCode);
        assertEquals(1, startMode);
    }

    @Test
    public void midletIsMadeWhereNoKeyboardTypeIsSet() throws Exception {
        // This one-element array lets the thread hand back either the new MIDlet or the Throwable
        // it raised. String.valueOf then puts that value into the failure message.
        final Object[] made = new Object[1];
        // The instance field is reached by reflection so that the finally block can restore the
        // launched MIDlet, whatever the constructor stored there.
        Field instance = ReaderMIDlet.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The property is cleared so the constructor finds no keyboard type. The finally block
        // sets it back to "None" for the other tests.
        System.clearProperty("com.nokia.keyboard.type");
        try {
            // on a thread of its own: the emulator's context stays the started MIDlet's
            Thread maker = new Thread() {
                public void run() {
                    try {
                        made[0] = new ReaderMIDlet();
                    } catch (Throwable e) {
                        made[0] = e;
                    }
                }
            };
            maker.start();
            maker.join();
        } finally {
            System.setProperty("com.nokia.keyboard.type", "None");
            instance.set(null, midlet);
        }
        assertTrue(String.valueOf(made[0]), made[0] instanceof ReaderMIDlet);
        assertFalse(((ReaderMIDlet) made[0]).isNoKeyboard());
    }

    @Test
    public void stateOneConnectsAndGoesOnline() throws Exception {
        // reset puts the service in mode 2, as the next line asserts. Reaching mode 1 afterwards
        // therefore shows that state 1 reconnected the session.
        ReaderService.getInstance().reset();
        assertEquals(2, ReaderService.getInstance().getMode());
        midlet.handleStateChange(1);
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(ReaderService.getInstance().getMode() == 1);
            }
        });
        assertEquals(1, ReaderService.getInstance().getMode());

        // Go offline (reset holds the service's lock and clears the store's flag) while the stored
        // feeds' refresh resumes the session: neither waits on the other.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof FeedRefreshThread) {
                t.join(10000);
            }
        }
        final ReaderService service = ReaderService.getInstance();
        Field started = ReaderService.class.getDeclaredField("started");
        started.setAccessible(true);
        Thread refresh = new Thread() {
            public void run() {
                FeedManager.getInstance().setSuspended(true);
            }
        };
        Thread clear = new Thread() {
            public void run() {
                FeedManager.getInstance().setSuspended(false);
            }
        };
        // Holding the service's monitor and clearing started imitates reset being in progress. The
        // refresh thread gets 300 ms to run first. clear must then end within 2 seconds while the
        // monitor is still held; if it is still alive, the assertion fails. refresh is joined only
        // after the monitor is released.
        synchronized (service) {
            started.setBoolean(service, false);
            refresh.start();
            Thread.sleep(300);
            clear.start();
            clear.join(2000);
            assertFalse(clear.isAlive());
        }
        refresh.join(10000);
    }

    @Test
    public void enablerVersionRule() {
        // Traced cases: 1.1.13, 1.2.0 and 2.0.0 are accepted, 1.1.12 is refused, and the two-part
        // "1.1" throws IllegalArgumentException.
        assertTrue(AppUtil.isVersionSupported("1.1.13"));
        assertTrue(AppUtil.isVersionSupported("1.2.0"));
        assertTrue(AppUtil.isVersionSupported("2.0.0"));
        assertFalse(AppUtil.isVersionSupported("1.1.12"));
        try {
            AppUtil.isVersionSupported("1.1");
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void missingEnablerIsDownloadedAndInstalled() throws Exception {
        File dir = new File(SUITES, "Notifications");
        // Deleting both seeded files removes the suite from the registry, as the next assertion
        // checks.
        new File(dir, "Notifications.jad").delete();
        new File(dir, "Notifications.jar").delete();
        assertNull(MIDletRegistry.getMIDletRegistry().findMIDletSuite("Nokia", "Notifications"));
        // As at a start that finds no enabler: no push session yet.
        ReaderService.getInstance().reset();
        ReaderMIDlet.installEnabler(bookshelf);
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(midlet.getLastStateCode() == 2);
            }
        });
        assertEquals(2, midlet.getLastStateCode());
        MIDletSuite suite = MIDletRegistry.getMIDletRegistry().findMIDletSuite("Nokia", "Notifications");
        assertNotNull(suite);
        // The installed suite must report 1.1.13, a version the rule in enablerVersionRule
        // accepts.
        assertEquals("1.1.13", AppUtil.readMidletVersion(suite.getMIDletId()));
        // A non-empty JAR shows that the file was downloaded, because launch wrote an empty one.
        assertTrue(new File(dir, "Notifications.jar").length() > 0);
        // The new enabler was launched: the session comes up.
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(ReaderService.getInstance().getMode() == 1);
            }
        });
        assertEquals(1, ReaderService.getInstance().getMode());
    }
}
