/*
 * Stand-in for the phone's nokia.ui-status service, which tells the connections that asked for a
 * device UI property (Subscribe with its key) each new value: PropertyNotify with the key and a
 * list of values. Only power_saving is reported, and this host has no display power state: a value
 * is dropped by hand into the push folder (system property stubs.push.dir, default "push") as a
 * file *.power holding it (e.g. DisplayOff); within a second it goes to the connections subscribed
 * to power_saving and the file is renamed *.sent.
 */
package org.microemu.cldc.localmsg;

import java.util.Hashtable;
import java.util.Vector;

import com.nokia.mid.s40.codec.DataEncoder;

final class UiStatusPeer extends Peer {
    private static final Vector peers = new Vector();
    private static final PushFolder poller = new PushFolder(".power") {
        boolean deliver(String content) {
            boolean sent = false;
            Object[] all = peers.toArray();
            for (int i = 0; i < all.length; i++) {
                UiStatusPeer p = (UiStatusPeer) all[i];
                if (p.keys.contains("power_saving")) {
                    p.log("-> PropertyNotify power_saving " + content.trim());
                    DataEncoder e = event("PropertyNotify");
                    e.put(10, "key", "power_saving");
                    e.putStart(15, "values");
                    e.put(10, "values", content.trim());
                    e.putEnd(15, "values");
                    p.send(e);
                    sent = true;
                }
            }
            return sent;
        }
    };

    private final Vector keys = new Vector();

    UiStatusPeer(Connection app) {
        super(app, "nokia.ui-status");
        peers.addElement(this);
    }

    void request(String name, long transId, int idType, Hashtable fields) {
        Object key = fields.get("key");
        int status = "Subscribe".equals(name) && key != null ? 0 : 1;
        DataEncoder reply = reply(name, transId, idType);
        reply.put(6, "status", status);
        send(reply);
        log("-> " + name + " " + status);
        if (status == 0)
            keys.addElement(key);
    }

    void ended() {
        peers.removeElement(this);
    }
}
