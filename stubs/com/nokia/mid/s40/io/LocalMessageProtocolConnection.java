/*
 * Stand-in for the phone's local message connection (com.nokia.mid.s40.io), the type a
 * localmsg:// URL opens. Messages are whole byte arrays; on MicroEmulator the in-process
 * org.microemu.cldc.localmsg.Connection implements it.
 */
package com.nokia.mid.s40.io;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface LocalMessageProtocolConnection extends Connection {

    /** Sends data[offset, offset + length) as one message. */
    void send(byte[] data, int offset, int length) throws IOException;

    /** Blocks until the next whole message arrives; IOException once the connection is closed. */
    byte[] receive() throws IOException;
}
