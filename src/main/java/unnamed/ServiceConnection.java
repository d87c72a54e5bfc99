package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A connection to a phone service over localmsg://. connect() agrees the protocol version; then a
 * reader thread hands each reply to the request waiting for its trans_id, and queues the events
 * named in eventNames for onMessage, which a second thread calls, so listeners may send requests.
 */
public abstract class ServiceConnection {
    private final String url;
    protected String version;
    private final String[] eventNames;
    private LocalMessageProtocolConnection connection;
    private boolean closed;
    // Integer trans_id → Object[] { reply decoder, reply name } filled by the reader
    private final Hashtable waiters = new Hashtable();
    private final Vector events = new Vector();

    protected ServiceConnection(String url, String version, String[] eventNames) {
        this.url = url;
        this.version = version;
        this.eventNames = eventNames;
    }

    /**
     * Opens the connection and sends the requested version; the service answers with the version it
     * speaks, or an error, which closes the connection and throws IOException.
     */
    public void connect() throws IOException {
        this.connection = MessageConnections.open(this.url);
        DataEncoder encoder = new DataEncoder("Conv-BEB");
        encoder.putStart(14, "event");
        encoder.put(13, "name", "Common");
        encoder.putStart(14, "message");
        encoder.put(13, "name", "ProtocolVersion");
        encoder.put(10, "version", this.version);
        encoder.putEnd(14, "message");
        encoder.putEnd(14, "event");
        byte[] data = encoder.getData();
        try {
            this.connection.send(data, 0, data.length);
            data = this.connection.receive();
            String[] answer = ListModel.parseCommonMessage(data, 0, data.length);
            if (!"ProtocolVersion".equals(answer[0]))
                throw new IOException(answer[0] + " " + answer[1]);
            this.version = answer[1];
        } catch (IllegalArgumentException e) {
            close();
            throw new IOException(e.getMessage());
        } catch (IOException e) {
            close();
            throw e;
        }
        new Thread() {
            public void run() {
                readMessages();
            }
        }.start();
        new Thread() {
            public void run() {
                dispatchEvents();
            }
        }.start();
    }

    public boolean isConnected() {
        synchronized (this.waiters) {
            return this.connection != null && !this.closed;
        }
    }

    /**
     * Sends a request and blocks until the reply with the same trans_id; returns its decoder, read up
     * to the trans_id.
     */
    protected DataDecoder sendRequest(byte[] data, int transId) throws IOException, MessageException {
        Object[] slot = new Object[2];
        Integer key = new Integer(transId);
        synchronized (this.waiters) {
            if (!isConnected())
                throw new IOException("Not connected");
            this.waiters.put(key, slot);
        }
        try {
            this.connection.send(data, 0, data.length);
            synchronized (this.waiters) {
                while (slot[0] == null && !this.closed)
                    this.waiters.wait();
            }
        } catch (InterruptedException e) {
            throw new IOException("Interrupted");
        } finally {
            this.waiters.remove(key);
        }
        if (slot[0] == null)
            throw new IOException("Connection closed");
        DataDecoder request = new DataDecoder("Conv-BEB", data, 0, data.length);
        request.getStart(14);
        String name = request.getString(13);
        if (!name.equalsIgnoreCase((String) slot[1]))
            throw new MessageException("Reply " + slot[1] + " to " + name);
        return (DataDecoder) slot[0];
    }

    /**
     * Called with each event on the dispatcher thread.
     */
    protected abstract void onMessage(byte[] data);

    /**
     * Also wakes the requests still waiting, which then throw IOException.
     */
    public void close() {
        LocalMessageProtocolConnection c;
        synchronized (this.waiters) {
            this.closed = true;
            c = this.connection;
            this.waiters.notifyAll();
        }
        synchronized (this.events) {
            this.events.notifyAll();
        }
        MessageConnections.close(c);
    }

    private void readMessages() {
        while (isConnected()) {
            byte[] data;
            try {
                data = this.connection.receive();
            } catch (IOException e) {
                close();
                return;
            }
            try {
                DataDecoder decoder = new DataDecoder("Conv-BEB", data, 0, data.length);
                decoder.getStart(14);
                String name = decoder.getString(13);
                if (isEvent(name)) {
                    synchronized (this.events) {
                        this.events.addElement(data);
                        this.events.notifyAll();
                    }
                } else {
                    Integer key = new Integer((int) decoder.getInteger(7));
                    synchronized (this.waiters) {
                        Object[] slot = (Object[]) this.waiters.get(key);
                        if (slot != null) {
                            slot[0] = decoder;
                            slot[1] = name;
                            this.waiters.notifyAll();
                        }
                    }
                }
            } catch (Throwable t) {
                // a message that cannot be read is dropped
            }
        }
    }

    private void dispatchEvents() {
        while (true) {
            byte[] data;
            synchronized (this.events) {
                while (this.events.isEmpty() && isConnected()) {
                    try {
                        this.events.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (this.events.isEmpty())
                    return;
                data = (byte[]) this.events.elementAt(0);
                this.events.removeElementAt(0);
            }
            try {
                onMessage(data);
            } catch (Throwable t) {
                // a failing listener does not stop the events
            }
        }
    }

    private boolean isEvent(String name) {
        for (int i = 0; i < this.eventNames.length; i++) {
            if (this.eventNames[i].equalsIgnoreCase(name))
                return true;
        }
        return false;
    }
}
