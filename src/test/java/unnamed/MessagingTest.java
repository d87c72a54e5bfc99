package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The push session (OmbClient) and notes (UserQueryClient) against the localmsg stand-ins, joined as
 * ReaderService and the screens join them.
 */
public class MessagingTest {
    private static final File PUSH = new File("target/push-test");
    private static final Vector events = new Vector();
    // channel paths of the last SubscribedChannels list
    private static final Vector listed = new Vector();
    private static OmbClient session;

    @BeforeClass
    public static void connect() throws Exception {
        Emulator emulator = Emulator.start();
        // MidletInfo looks up the running MIDlet's class among the MIDlet-n entries.
        emulator.prop("MIDlet-2", "Test,," + MIDletBridge.getCurrentMIDlet().getClass().getName());
        PUSH.mkdirs();
        new File(PUSH, "omb-subscriptions.txt").delete();
        System.setProperty("stubs.push.dir", PUSH.getPath());
        session = (OmbClient) SessionFactory.connect("ponu.mb.nokia.com", "com.nokia.mb.ponu");
        Recorder recorder = new Recorder();
        session.setSessionListener(recorder);
        session.setStateListener(recorder);
        session.setItemListener(recorder);
        session.setItemsListener(recorder);
        session.initialize(MIDletBridge.getCurrentMIDlet(), "/com-nokia-mb-ponu-jme-s40-1_for_com-nokia-mb-client-jme-s40-2.epk");
    }

    static final class Recorder implements ChangeListener, LocationListener, ItemListener2, ItemsListener {
        public void onOpened(TextKey key) {
            events.addElement("opened " + key);
        }

        public void onClosed(TextKey key) {
            events.addElement("closed " + key);
        }

        public void onNetworkEvent(int event) {
            events.addElement("network " + event);
        }

        public void onItem(Stanza item) {
            events.addElement("item " + item.getExtension().value);
        }

        public void onItems(Subscription[] channels) {
            listed.removeAllElements();
            for (int i = 0; i < channels.length; i++)
                listed.addElement(channels[i].channel.toString());
            events.addElement("channels");
        }
    }

    private static void await(String event) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (events.removeElement(event))
                return;
            Thread.sleep(50);
        }
        fail("no event \"" + event + "\" in " + events);
    }

    @Test
    public void registeringGoesOnline() throws Exception {
        await("network 2");
    }

    @Test
    public void subscribedChannelIsListedUntilUnsubscribed() throws Exception {
        ResourcePath path = ResourcePath.create(new Jid("reader.example.com"), "feed7");
        TextKey key = session.openSession(path, "YOUR_APP_ID");
        await("opened " + key);
        session.getSession();
        await("channels");
        assertTrue(listed.contains(path.toString()));

        key = session.openChannel(path, "YOUR_APP_ID");
        await("opened " + key);
        session.getSession();
        await("channels");
        assertFalse(listed.contains(path.toString()));
    }

    @Test
    public void unsubscribingAnUnknownChannelReportsItClosed() throws Exception {
        TextKey key = session.openChannel(ResourcePath.create(new Jid("reader.example.com"), "none"), "YOUR_APP_ID");
        await("closed " + key);
    }

    @Test
    public void droppedJsonFileIsPushedAsAnItem() throws Exception {
        String json = "{\"action\":\"publish\",\"data\":{\"source\":\"feed7\",\"id\":\"a1\",\"title\":\"T\"}}";
        FileOutputStream out = new FileOutputStream(new File(PUSH, "a1.json"));
        out.write(json.getBytes("UTF-8"));
        out.close();
        await("item " + json);
        assertTrue(new File(PUSH, "a1.sent").exists());
    }

    @Test
    public void waitNoteIsShownUntilRemoved() throws Exception {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Form screen = new Form("screen");
        display.setCurrent(screen);
        Emulator.settle();
        UserQueryClient notes = UserQueryClient.getInstance();
        long id = notes.showWaitNote("Connecting..", null, "Cancel");
        Emulator.settle();
        assertEquals("Connecting..", ((Alert) display.getCurrent()).getString());

        notes.removeNote(id);
        Emulator.settle();
        assertSame(screen, display.getCurrent());
        notes.close();
    }

    @Test
    public void cancelledWaitNoteIsReported() throws Exception {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Form screen = new Form("screen");
        display.setCurrent(screen);
        Emulator.settle();
        UserQueryClient notes = UserQueryClient.getInstance();
        final Vector removed = new Vector();
        notes.addListener(new UserQueryListener() {
            public void onNoteRemoved() {
            }

            public void onWaitNoteRemoved() {
                removed.addElement("wait note");
            }

            public void onQueryResult() {
            }

            public void onTextViewerClosed() {
            }
        });
        notes.showWaitNote("Connecting..", null, "Cancel");
        Emulator.settle();
        // the user presses the note's Cancel key
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(new Command("Cancel", Command.CANCEL, 1), display.getCurrent());
        for (int i = 0; i < 100 && removed.isEmpty(); i++)
            Thread.sleep(50);
        assertEquals(1, removed.size());
        Emulator.settle();
        assertSame(screen, display.getCurrent());
        notes.close();
    }

    @Test
    public void noteReturnsWhenClosed() throws Exception {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Form screen = new Form("screen");
        display.setCurrent(screen);
        Emulator.settle();
        UserQueryClient notes = UserQueryClient.getInstance();
        long start = System.currentTimeMillis();
        notes.showNote(0, "No results found.", null);
        assertTrue(System.currentTimeMillis() - start >= 1500);
        Emulator.settle();
        assertSame(screen, display.getCurrent());
        notes.close();
    }

    @Test(expected = LoadException.class)
    public void removingAnUnknownNoteFails() throws Exception {
        UserQueryClient notes = UserQueryClient.getInstance();
        try {
            notes.removeNote(12345L);
        } finally {
            notes.close();
        }
    }
}
