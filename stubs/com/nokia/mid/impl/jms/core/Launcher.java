// Stand-in for the phone's platform API (Nokia JMS launcher).
package com.nokia.mid.impl.jms.core;

import java.util.Hashtable;

import org.microemu.MIDletBridge;

/**
 * Other suites do not run here (the push enabler's stand-in runs in-process and is always up); a
 * URL argument goes to the host's browser, as the phone's browser suite would open it.
 */
public class Launcher {
    private static final Launcher instance = new Launcher();

    public static Launcher getLauncher() {
        return instance;
    }

    public void launchMIDlet(int id, Hashtable args, Object reserved) throws LauncherException {
        if (MIDletRegistry.getMIDletRegistry().getMIDletLocation(id) == null) {
            throw new IllegalArgumentException("No suite with id " + id);
        }
        String url = args == null ? null : (String) args.get("com.nokia.mid.impl.isa.launch_URI");
        if (url != null) {
            MIDletBridge.platformRequest(url);
        }
    }
}
