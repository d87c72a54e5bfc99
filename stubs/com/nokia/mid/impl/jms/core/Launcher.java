// Stand-in for the phone's platform API (Nokia JMS launcher).
package com.nokia.mid.impl.jms.core;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import com.nokia.mid.ui.lcdui.LCDUIUtils;

import org.microemu.MIDletBridge;
import org.microemu.cldc.localmsg.AppStatusPeer;

/**
 * Other suites do not run here (the push enabler's stand-in runs in-process and is always up); a
 * URL argument goes to the host's browser, as the phone's browser suite would open it. The suite
 * started for it then takes the foreground from the app and, its URL being with the host, exits
 * once the app has heard so; the application-status stand-in reports both.
 */
public class Launcher {
    private static final Launcher instance = new Launcher();

    public static Launcher getLauncher() {
        return instance;
    }

    public void launchMIDlet(int id, Hashtable args, Object reserved) throws LauncherException {
        String jar = MIDletRegistry.getMIDletRegistry().getMIDletLocation(id);
        if (jar == null) {
            throw new IllegalArgumentException("No suite with id " + id);
        }
        String url = args == null ? null : (String) args.get("com.nokia.mid.impl.isa.launch_URI");
        if (url != null) {
            MIDletBridge.platformRequest(url);
            JADFile jad = MIDletRegistry.read(jar.substring(0, jar.length() - 4) + ".jad");
            final String name = jad == null ? null : jad.getProperty("MIDlet-Name");
            LCDUIUtils.suiteStarted();
            AppStatusPeer.report(name, "SwitchedToForeground");
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    AppStatusPeer.report(name, "Exited");
                }
            });
        }
    }
}
