package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.InputMethodImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import server.ReaderServer;

/** Test helper: MicroEmulator without a window, with the system properties and file root the app reads. */
public final class Emulator extends Common {

    /** Folder that file:/// URLs map to (file:///C:/x is ROOT/C:/x). */
    public static final File ROOT = new File("target/emufs");

    /** The test's own replacement server (stubs/server), where the descriptor's server URLs point. */
    public static ReaderServer server;

    private static Emulator emulator;

    private Emulator(EmulatorContext context) {
        super(context);
    }

    /** Installs the emulator once per JVM; later calls only return it. */
    public static synchronized Emulator start() {
        if (emulator != null) {
            return emulator;
        }
        System.setProperty("java.awt.headless", "true");
        System.setProperty("com.nokia.keyboard.type", "None");
        System.setProperty("fileconn.dir.private", "file:///C:/private/");
        System.setProperty("microedition.locale", "en-US");
        System.setProperty("com.nokia.mid.networkavailability", "available");
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("Cell-ID", "1");
        System.setProperty("stubs.push.dir", "target/push");
        String[] dirs = {"C:/private", "C:/predefjava/temp", "C:/predefjava/predefcollections", "C:/predefjava/predefappsgames"};
        for (int i = 0; i < dirs.length; i++) {
            new File(ROOT, dirs[i]).mkdirs();
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        emulator = new Emulator(context);
        try {
            emulator.setDevice(DeviceImpl.create(context, Emulator.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e.toString());
        }
        // the descriptor the app is installed with, its server URLs on the test's own port (as start.sh does)
        try {
            server = ReaderServer.start(0);
            BufferedReader jad = new BufferedReader(new FileReader("src/main/jad/reader.jad"));
            for (String line; (line = jad.readLine()) != null;) {
                int colon = line.indexOf(':');
                emulator.prop(line.substring(0, colon), line.substring(colon + 1).trim().replace("127.0.0.1:8080", "127.0.0.1:" + server.getPort()));
            }
            jad.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e.toString());
        }
        Map fs = new HashMap();
        fs.put("fsRoot", ROOT.getAbsolutePath() + "/");
        new org.microemu.cldc.file.FileSystem().registerImplementation(fs);
        MIDlet midlet = new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
        MIDletBridge.setCurrentMIDlet(midlet);
        return emulator;
    }

    /** Starts the emulator and the app's singletons in the MIDlet's order, the first run ended. */
    public static void startApp() {
        start();
        if (FeedManager.getInstance() == null) {
            new ReaderMIDlet();
            FeedManager.create();
            ReaderConfig.init();
            ReaderService.initialize();
            FeedStatusManager.create();
            IdleScreenManager.create();
        }
        // Any code other than 1-7 is only recorded; it ends the first run.
        ReaderMIDlet.getInstance().handleStateChange(0);
    }

    /** Sets an application (JAD) property, as MIDlet.getAppProperty returns it. */
    public void prop(String key, String value) {
        jad.getMainAttributes().putValue(key, value);
    }

    /** Pointer input exactly as the emulator window sends it. */
    public static InputMethodImpl input() {
        return (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
    }

    /** Waits until the emulator's event thread has run everything queued so far, and what that queued. */
    public static void settle() {
        for (int round = 0; round < 2; round++) {
            settleOnce();
        }
    }

    private static void settleOnce() {
        final Object done = new Object();
        synchronized (done) {
            javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
