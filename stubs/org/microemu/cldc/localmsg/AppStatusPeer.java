/*
 * Stand-in for the phone's nokia.app-status service, which tells the connections that asked for it
 * (Subscribe) when another application changes state: StatusNotify with the state and the
 * application's suite name. It reports what happens on this host: a suite the Launcher stand-in
 * starts for a URL comes to the foreground ("SwitchedToForeground") and, as the URL is then with
 * the host's browser, exits ("Exited"); the push enabler suite "Notifications" is "Uninstalled" when
 * its folder C:/predefjava/predefcollections/Notifications/ leaves the phone's file system (looked
 * at every second).
 */
package org.microemu.cldc.localmsg;

import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.s40.codec.DataEncoder;

public final class AppStatusPeer extends Peer {
    private static final Vector peers = new Vector();
    private static final File enabler = File.getFile("C:/predefjava/predefcollections/Notifications/");
    private static boolean enablerInstalled = enabler.exists();

    static {
        timer.schedule(new TimerTask() {
            public void run() {
                boolean installed = enabler.exists();
                if (enablerInstalled && !installed)
                    report("Notifications", "Uninstalled");
                enablerInstalled = installed;
            }
        }, 1000, 1000);
    }

    private volatile boolean subscribed;

    AppStatusPeer(Connection app) {
        super(app, "nokia.app-status");
        peers.addElement(this);
    }

    void request(String name, long transId, int idType, Hashtable fields) {
        int status = "Subscribe".equals(name) ? 0 : 1;
        DataEncoder reply = reply(name, transId, idType);
        reply.put(6, "status", status);
        send(reply);
        log("-> " + name + " " + status);
        if (status == 0)
            subscribed = true;
    }

    void ended() {
        peers.removeElement(this);
    }

    /** Tells every subscribed connection that the application (its suite name) went into the state. */
    public static void report(String application, String state) {
        Object[] all = peers.toArray();
        for (int i = 0; i < all.length; i++) {
            AppStatusPeer p = (AppStatusPeer) all[i];
            if (p.subscribed) {
                p.log("-> StatusNotify " + state + " " + application);
                DataEncoder e = event("StatusNotify");
                e.put(10, "state", state);
                e.put(10, "app_name", application);
                p.send(e);
            }
        }
    }
}
