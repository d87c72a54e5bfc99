/*
 * Runs the app's push session and note client inside the headless emulator: a pushed item written
 * as a JSON file reaching the bookshelf, the Connecting note shown and removed, the note's Cancel
 * leaving no current screen, and the text of outgoing note and wake-up messages. Outgoing messages
 * are checked through what the receiving side prints to standard output, captured by
 * messagesDuring, and asynchronous effects are polled with waitFor. Each test builds its own
 * BrowserScreen, and leave() clears the current screen after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The push session (OmbClient) and notes (UserQueryClient) against the localmsg stand-ins, joined as
 * ReaderService and BrowserScreen join them.
 */
public class MessagingTest {
    /**
     * The folder the push side reads; a JSON file written here arrives as a pushed message.
     */
    private static final File PUSH = new File("target/push-test");

    @BeforeClass
    public static void startApp() throws Exception {
        // Emulator.start() sets stubs.push.dir itself, so it runs first; the property below then
        // overrides it before startApp creates the app objects.
        Emulator.start();
        PUSH.mkdirs();
        System.setProperty("stubs.push.dir", PUSH.getPath());
        Emulator.startApp();
    }

    @After
    public void leave() {
        ScreenState.clearCurrent();
    }

    private static BrowserScreen bookshelf() {
        BrowserScreen screen = new BrowserScreen();
        ScreenState.setCurrent(screen);
        // Waits until the event thread has run what making the screen current queued.
        Emulator.settle();
        return screen;
    }

    private static long pendingNote(BrowserScreen screen) throws Exception {
        // The id of the note the screen shows; the tests treat -1000 as no note.
        Field f = BrowserScreen.class.getDeclaredField("pendingRequest");
        f.setAccessible(true);
        return f.getLong(screen);
    }

    private static void waitFor(Callable done) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, and returns without failing; callers
        // assert afterwards.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(done.call()); i++) {
            Thread.sleep(50);
        }
    }

    /** What the stand-ins log (stdout) of the messages they get while the call runs. */
    private static String messagesDuring(Callable call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            call.call();
        } finally {
            // Restored in finally so a failing call still leaves stdout as it was.
            System.setOut(out);
        }
        return log.toString("UTF-8");
    }

    /** Whether the bookshelf lists, or holds behind its badge, the article of the given id. */
    private static boolean shows(BookshelfCanvas canvas, String id) {
        // Articles held behind the badge count as well as those listed.
        Vector articles = new Vector(BookshelfCanvas.getPendingItems(canvas));
        for (int i = 0; i < BookshelfCanvas.getItems(canvas).size(); i++) {
            articles.addElement(BookshelfCanvas.getItems(canvas).getItem(i));
        }
        for (int i = 0; i < articles.size(); i++) {
            if (articles.elementAt(i) instanceof ArticlePage && id.equals(((ArticlePage) articles.elementAt(i)).getFeed().getId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushedItemReachesTheBookshelf() throws Exception {
        FeedManager.getInstance().addMessage(new FeedSource("World Wire", "world-wire"));
        final BookshelfCanvas canvas = bookshelf().getMainView();
        // Mode 1 is the online state reached once the session connects.
        ReaderService.getInstance().connect(true);
        waitFor(new Callable() {
            public Object call() { return Boolean.valueOf(ReaderService.getInstance().getMode() == 1); }
        });
        assertEquals(1, ReaderService.getInstance().getMode());

        // An item for the known source, dropped where the push stand-in picks it up.
        FileOutputStream out = new FileOutputStream(new File(PUSH, "pushed.json"));
        out.write(("{\"action\":\"publish\",\"data\":{\"source\":\"world-wire\",\"id\":\"urn:reader:item:pushed\","
                + "\"pubDate\":" + System.currentTimeMillis() + ",\"title\":\"Pushed headline\",\"description\":\"\",\"link\":\"http://127.0.0.1:1/a\"}}")
                .getBytes("UTF-8"));
        out.close();
        waitFor(new Callable() {
            public Object call() { return Boolean.valueOf(shows(canvas, "urn:reader:item:pushed")); }
        });
        assertTrue(shows(canvas, "urn:reader:item:pushed"));
    }

    @Test
    public void waitNoteIsShownThenRemoved() throws Exception {
        BrowserScreen screen = bookshelf();
        // Showing the note records a note id other than -1000, and hiding it puts -1000 back.
        screen.showConnecting();
        assertTrue(pendingNote(screen) != -1000);
        // The note service knew the id it answered with: the remove is answered Ok.
        screen.hideProgress();
        assertEquals(-1000, pendingNote(screen));
    }

    @Test
    public void cancelOfTheWaitNoteQuits() throws Exception {
        BrowserScreen screen = bookshelf();
        screen.showConnecting();
        // as at start, the bookshelf is set after the "Connecting.." note is asked for: the note stays over it
        final Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // The bookshelf is made current after the note is asked for, and the 200 ms pause lets the
        // note come up over it.
        display.setCurrent(screen.getMainView());
        Thread.sleep(200);
        waitFor(new Callable() {
            public Object call() { return Boolean.valueOf(display.getCurrent() instanceof Alert); }
        });
        // the user presses the note's Cancel key
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(new Command("Cancel", Command.CANCEL, 1), display.getCurrent());
        waitFor(new Callable() {
            public Object call() { return Boolean.valueOf(ScreenState.getCurrent() == null); }
        });
        assertNull(ScreenState.getCurrent());
    }

    @Test
    public void noteIsSentWithItsTypeAndSecondText() throws Exception {
        final UserQueryClient notes = UserQueryClient.create();
        String log;
        try {
            log = messagesDuring(new Callable() {
                public Object call() throws Exception {
                    // The type number 2 is expected to go out as the information note type,
                    // together with the second line of text.
                    notes.showNote(2, "Feed removed.", "Add it again from the directory.");
                    return null;
                }
            });
        } finally {
            notes.close();
        }
        assertTrue(log, log.contains("note_type=UserQueryNoteInformation"));
        assertTrue(log, log.contains("text_display2=Add it again from the directory."));
    }

    @Test
    public void wakeUpIsSentAsAsked() throws Exception {
        // a session as ReaderService makes it
        final MessageSession session = SessionFactory.connect("ponu.mb.nokia.com", "com.nokia.mb.ponu");
        String log;
        try {
            log = messagesDuring(new Callable() {
                public Object call() {
                    session.setWakeUp(true);
                    return null;
                }
            });
        } finally {
            session.close();
        }
        assertTrue(log, log.contains("SetWakeUp {wakeup=true}"));
    }

    @Test(expected = UserQueryException.class)
    public void removingAnUnknownNoteFails() throws Exception {
        UserQueryClient notes = UserQueryClient.create();
        try {
            // An id the note service never handed out is expected to fail with UserQueryException;
            // the client is closed either way.
            notes.removeNote(12345L);
        } finally {
            notes.close();
        }
    }
}
