/*
 * Stand-in for the phone's message codec decoder (com.nokia.mid.s40.codec); reads the "Conv-BEB"
 * format that DataEncoder describes. A wrong or missing element throws IllegalArgumentException,
 * except in getEnd, getType and getName, which throw IOException.
 */
package com.nokia.mid.s40.codec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class DataDecoder {
    private final DataInputStream in;
    // header of the next element once peeked, else -1
    private int tag = -1;
    private String name;

    public DataDecoder(String encoding, byte[] data, int offset, int length) {
        if (!"Conv-BEB".equals(encoding))
            throw new IllegalArgumentException("Unsupported encoding: " + encoding);
        in = new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    static boolean isContainer(int type) {
        return type == 14 || type == 15;
    }

    static boolean isString(int type) {
        return type >= 10 && type <= 13;
    }

    static boolean isInteger(int type) {
        return type >= 4 && type <= 7;
    }

    public void getStart(int type) {
        take(isContainer(type) && peekTag() == type, type);
    }

    public void getEnd(int type) throws IOException {
        if (getType() != (0x80 | type))
            throw new IOException("Expected end of " + type + " at " + name);
        tag = -1;
    }

    public String getString(int type) {
        take(isString(type) && isString(peekTag()), type);
        try {
            return in.readUTF();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public long getInteger(int type) {
        take(isInteger(type) && isInteger(peekTag()), type);
        try {
            switch (tag) {
                case 4: return in.readShort();
                case 5: return in.readUnsignedShort();
                case 6: return in.readInt();
                default: return in.readInt() & 0xFFFFFFFFL;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        } finally {
            tag = -1;
        }
    }

    public boolean getBoolean() {
        take(peekTag() == 0, 0);
        try {
            return in.readBoolean();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /** Tag of the next element (0x80|type for an end), nothing consumed. */
    public int getType() throws IOException {
        if (tag < 0) {
            if (in.available() == 0)
                throw new EOFException("No more elements");
            tag = in.readUnsignedByte();
            name = in.readUTF();
        }
        return tag;
    }

    public String getName() throws IOException {
        getType();
        return name;
    }

    public boolean listHasMoreItems() {
        return peekTag() != (0x80 | 15);
    }

    private int peekTag() {
        try {
            return getType();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    // Consumes the peeked header; values of getString/getInteger follow it in the stream.
    private void take(boolean valid, int type) {
        if (!valid)
            throw new IllegalArgumentException("Expected type " + type + ", found " + tag + " " + name);
        if (!isInteger(tag))
            tag = -1;
    }
}
