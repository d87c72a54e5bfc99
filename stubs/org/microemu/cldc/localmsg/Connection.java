/*
 * Stand-in for the phone's localmsg:// services, plugged into MicroEmulator's connector (which
 * loads org.microemu.cldc.<scheme>.Connection). Each open makes one in-process connection to a
 * peer stand-in: nokia.user-query (UserQueryPeer, notes), nokia.ombserver (OmbServerPeer, the
 * push enabler), nokia.app-status (AppStatusPeer, other applications' status) or nokia.ui-status
 * (UiStatusPeer, power saving).
 */
package org.microemu.cldc.localmsg;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.cldc.ClosedConnection;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

public class Connection implements ClosedConnection, LocalMessageProtocolConnection {
    private static final byte[] EOF = new byte[0];

    // messages from the peer to the app
    private final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<byte[]>();
    private Peer peer;
    private volatile boolean closed;

    public javax.microedition.io.Connection open(String url) throws IOException {
        String host = url.substring(url.indexOf(':') + 1);
        while (host.startsWith("/"))
            host = host.substring(1);
        for (int i = 0; i < host.length(); i++) {
            if ("/;:".indexOf(host.charAt(i)) >= 0) {
                host = host.substring(0, i);
                break;
            }
        }
        if ("nokia.user-query".equals(host))
            peer = new UserQueryPeer(this);
        else if ("nokia.ombserver".equals(host))
            peer = new OmbServerPeer(this);
        else if ("nokia.app-status".equals(host))
            peer = new AppStatusPeer(this);
        else if ("nokia.ui-status".equals(host))
            peer = new UiStatusPeer(this);
        else
            throw new ConnectionNotFoundException(url);
        peer.start();
        return this;
    }

    public void send(byte[] data, int offset, int length) throws IOException {
        if (closed)
            throw new IOException("Connection closed");
        byte[] message = new byte[length];
        System.arraycopy(data, offset, message, 0, length);
        peer.receive(message);
    }

    public byte[] receive() throws IOException {
        byte[] message;
        try {
            message = incoming.take();
        } catch (InterruptedException e) {
            throw new IOException("Interrupted");
        }
        if (message == EOF) {
            incoming.add(EOF);
            throw new IOException("Connection closed");
        }
        return message;
    }

    /** Called by the peer: queues one message for receive. */
    void deliver(byte[] message) {
        if (!closed)
            incoming.add(message);
    }

    public void close() {
        if (closed)
            return;
        closed = true;
        incoming.add(EOF);
        if (peer != null)
            peer.closed();
    }
}
