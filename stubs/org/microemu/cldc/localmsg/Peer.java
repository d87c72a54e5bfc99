/*
 * Base of the in-process localmsg peer stand-ins: one thread per connection reads the app's
 * messages, answers the Common/ProtocolVersion handshake by echoing the version, and hands every
 * other request (name, trans_id, fields by name) to the service. Each line is logged to stdout.
 * Files a tester drops into the push folder (system property stubs.push.dir, default "push") reach
 * the services through PushFolder.
 */
package org.microemu.cldc.localmsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

abstract class Peer implements Runnable {
    private static final byte[] EOF = new byte[0];
    static final Timer timer = new Timer(true);

    private final LinkedBlockingQueue<byte[]> requests = new LinkedBlockingQueue<byte[]>();
    final Connection app;
    private final String service;

    Peer(Connection app, String service) {
        this.app = app;
        this.service = service;
    }

    void start() {
        Thread thread = new Thread(this, service);
        thread.setDaemon(true);
        thread.start();
    }

    void receive(byte[] message) {
        requests.add(message);
    }

    void closed() {
        requests.add(EOF);
    }

    public void run() {
        try {
            for (byte[] m; (m = requests.take()) != EOF;) {
                try {
                    handle(m);
                } catch (Exception e) {
                    log("bad message: " + e);
                }
            }
        } catch (InterruptedException e) {
            // ends the session
        }
        ended();
    }

    private void handle(byte[] m) throws Exception {
        DataDecoder d = new DataDecoder("Conv-BEB", m, 0, m.length);
        d.getStart(14);
        String name = d.getString(13);
        if ("Common".equals(name)) {
            d.getStart(14);
            d.getString(13);
            String version = d.getString(10);
            log("<- Common ProtocolVersion " + version);
            DataEncoder e = event("Common");
            e.putStart(14, "message");
            e.put(13, "name", "ProtocolVersion");
            e.put(10, "version", version);
            e.putEnd(14, "message");
            send(e);
            return;
        }
        int idType = d.getType();
        long transId = d.getInteger(idType);
        Hashtable fields = new Hashtable();
        readFields(d, fields);
        log("<- " + name + " " + fields);
        request(name, transId, idType, fields);
    }

    // Reads values up to the end of the current struct or list; list items join the same table.
    private static void readFields(DataDecoder d, Hashtable fields) throws Exception {
        for (int type; (type = d.getType()) < 0x80;) {
            String name = d.getName();
            if (type == 15) {
                d.getStart(15);
                readFields(d, fields);
                d.getEnd(15);
            } else if (type == 0) {
                fields.put(name, Boolean.valueOf(d.getBoolean()));
            } else if (type >= 10) {
                fields.put(name, d.getString(type));
            } else {
                fields.put(name, Long.valueOf(d.getInteger(type)));
            }
        }
    }

    /** Answers one request; fields holds its values by name (String, Long or Boolean). */
    abstract void request(String name, long transId, int idType, Hashtable fields);

    void ended() {
    }

    /** Starts a reply to a request: its name and trans_id; the service adds the rest. */
    static DataEncoder reply(String name, long transId, int idType) {
        DataEncoder e = event(name);
        e.put(idType, "trans_id", transId);
        return e;
    }

    static DataEncoder event(String name) {
        DataEncoder e = new DataEncoder("Conv-BEB");
        e.putStart(14, "event");
        e.put(13, "name", name);
        return e;
    }

    /** Closes the event and queues it for the app. */
    void send(DataEncoder e) {
        e.putEnd(14, "event");
        app.deliver(e.getData());
    }

    void log(String line) {
        System.out.println(service + " " + line);
    }

    static File pushDir() {
        return new File(System.getProperty("stubs.push.dir", "push"));
    }

    static String read(File file) {
        try {
            InputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0;)
                n += r;
            in.close();
            return new String(data, 0, n, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Every second, each file in the push folder whose name ends with the suffix goes, in name
     * order, to deliver and is then renamed *.sent. While deliver finds no connection to take it
     * (false), it and the later ones wait.
     */
    abstract static class PushFolder extends TimerTask {
        private final String suffix;

        PushFolder(String suffix) {
            this.suffix = suffix;
            timer.schedule(this, 1000, 1000);
        }

        abstract boolean deliver(String content);

        public void run() {
            try {
                File[] files = pushDir().listFiles();
                if (files != null)
                    Arrays.sort(files);
                for (int i = 0; files != null && i < files.length; i++) {
                    String name = files[i].getPath();
                    if (!name.endsWith(suffix))
                        continue;
                    if (!deliver(read(files[i])))
                        return;
                    files[i].renameTo(new File(name.substring(0, name.length() - suffix.length()) + ".sent"));
                }
            } catch (RuntimeException e) {
                // keeps the timer alive, e.g. for an item too long for one field
                System.out.println("push of *" + suffix + " failed: " + e);
            }
        }
    }
}
