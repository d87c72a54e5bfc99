/*
 * Stand-in for the phone's nokia.ombserver push enabler. Answers Initialize, UpdateSubscription,
 * Register (then ConnStatus online), SetWakeUp, Unregister, Shutdown (then closes every
 * connection), keeps the channels SubscribeChannel/UnsubscribeChannel change (Result events follow)
 * in <push dir>/omb-subscriptions.txt and lists them on RetrieveSubscribedChannels.
 * Push input: every second each new *.json file in the folder named by the system property
 * stubs.push.dir (default "push") is sent as a PubSub item to the registered connections, then
 * renamed *.sent. Events go only to connections whose UpdateSubscription mask has their bit.
 */
package org.microemu.cldc.localmsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import com.nokia.mid.s40.codec.DataEncoder;

final class OmbServerPeer extends Peer {
    private static final Vector peers = new Vector();
    private static int lastMsgId;
    // Sends each dropped *.json file as a PubSub item, once a connection is there to take it.
    private static final PushFolder poller = new PushFolder(".json") {
        boolean deliver(String content) {
            Vector targets = new Vector();
            synchronized (peers) {
                for (int j = 0; j < peers.size(); j++) {
                    OmbServerPeer p = (OmbServerPeer) peers.elementAt(j);
                    if (p.registered && (p.mask & 0x20) != 0)
                        targets.addElement(p);
                }
            }
            for (int j = 0; j < targets.size(); j++) {
                OmbServerPeer p = (OmbServerPeer) targets.elementAt(j);
                DataEncoder e = p.event(0x20, "PubSub");
                e.put(0, "haspayload", true);
                e.put(10, "content", content);
                e.put(10, "type", "application/json");
                e.put(10, "encoding", "utf-8");
                p.send(e);
            }
            return !targets.isEmpty();
        }
    };

    private volatile boolean registered;
    private volatile int mask;

    OmbServerPeer(Connection app) {
        super(app, "nokia.ombserver");
        peers.addElement(this);
    }

    void request(String name, long transId, int idType, Hashtable fields) {
        DataEncoder reply = reply(name, transId, idType);
        reply.put(6, "status", 0);
        String msgId = null;
        if (name.endsWith("Channel") || name.equals("RetrieveSubscribedChannels")) {
            synchronized (peers) {
                msgId = "m" + (++lastMsgId);
            }
            reply.put(10, "msg_id", msgId);
        }
        if (name.equals("UpdateSubscription"))
            mask = ((Long) fields.get("event_subscriptions")).intValue();
        send(reply);
        log("-> " + name + " 0" + (msgId == null ? "" : " " + msgId));

        if (name.equals("Register")) {
            registered = true;
            DataEncoder e = event(0x100, "ConnStatus");
            if (e != null) {
                e.put(4, "conn_status", 2);
                e.put(4, "reason", 0);
                send(e);
            }
        } else if (name.equals("Unregister")) {
            registered = false;
        } else if (name.equals("Shutdown")) {
            Object[] all;
            synchronized (peers) {
                all = new Object[peers.size()];
                peers.copyInto(all);
            }
            for (int i = 0; i < all.length; i++)
                ((OmbServerPeer) all[i]).app.close();
        } else if (name.equals("RetrieveSubscribedChannels")) {
            Vector paths = readSubscriptions();
            DataEncoder e = event(0x8, "SubscribedChannels");
            if (e != null) {
                e.put(10, "msg_id", msgId);
                e.put(10, "app_id", (String) fields.get("app_id"));
                e.put(4, "list_len", paths.size());
                for (int i = 0; i < paths.size(); i++) {
                    String line = (String) paths.elementAt(i);
                    int tab = line.indexOf('\t');
                    e.put(10, "jid", "");
                    e.put(10, "application", (String) fields.get("app_id"));
                    e.put(10, "to_mod", line.substring(tab + 1));
                    e.put(4, "state", 1);
                    e.put(10, "channel_path", line.substring(0, tab));
                }
                e.put(0, "end", true);
                send(e);
            }
        } else if (name.equals("SubscribeChannel") || name.equals("UnsubscribeChannel")) {
            String path = (String) fields.get("channel_path");
            int type = 2, error = 0;
            synchronized (peers) {
                Vector paths = readSubscriptions();
                if (path == null || !path.startsWith("/") || path.indexOf('/', 1) < 2) {
                    type = 1;
                    error = 5;
                } else if (name.equals("SubscribeChannel")) {
                    removePath(paths, path);
                    paths.addElement(path + "\t" + fields.get("to_mod"));
                } else if (!removePath(paths, path)) {
                    type = 1;
                    error = 21;
                }
                writeSubscriptions(paths);
            }
            final DataEncoder e = event(0x80, "Result");
            if (e != null) {
                e.put(4, "result_type", type);
                e.put(10, "result_id", msgId);
                e.put(6, "error_code", error);
                // later than the reply: the app stores the msg_id only once the reply is back
                timer.schedule(new TimerTask() {
                    public void run() {
                        send(e);
                    }
                }, 500);
            }
        }
    }

    /** An event for this connection, or null when its mask lacks the bit. */
    private DataEncoder event(int bit, String name) {
        if ((mask & bit) == 0)
            return null;
        log("-> " + name);
        return event(name);
    }

    void ended() {
        peers.removeElement(this);
    }

    // Each stored line is the channel path, a tab, and the module it was subscribed for.
    private static boolean removePath(Vector lines, String path) {
        for (int i = 0; i < lines.size(); i++) {
            if (((String) lines.elementAt(i)).startsWith(path + "\t")) {
                lines.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    private static File subscriptionsFile() {
        return new File(pushDir(), "omb-subscriptions.txt");
    }

    private static Vector readSubscriptions() {
        Vector paths = new Vector();
        File file = subscriptionsFile();
        if (file.exists()) {
            String[] lines = read(file).split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].trim().length() > 0)
                    paths.addElement(lines[i]);
            }
        }
        return paths;
    }

    private static void writeSubscriptions(Vector paths) {
        try {
            pushDir().mkdirs();
            Writer out = new OutputStreamWriter(new FileOutputStream(subscriptionsFile()), "UTF-8");
            for (int i = 0; i < paths.size(); i++)
                out.write(paths.elementAt(i) + "\n");
            out.close();
        } catch (IOException e) {
            System.out.println("nokia.ombserver cannot store subscriptions: " + e);
        }
    }
}
