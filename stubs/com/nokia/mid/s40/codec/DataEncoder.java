/*
 * Stand-in for the phone's message codec encoder (com.nokia.mid.s40.codec), used by the app and by
 * the localmsg peer stand-ins. One format, "Conv-BEB", defined here: each element is a u8 tag, the
 * name (writeUTF) and the value. Tag = type for values and struct/list starts, 0x80|type for ends.
 * Values, big-endian: 0 BOOLEAN u8; 4 SHORT s16; 5 USHORT u16; 6 LONG s32; 7 ULONG u32;
 * 10 STRING, 11 WSTRING, 12 URI, 13 METHOD writeUTF. 14 STRUCT and 15 LIST have no value.
 */
package com.nokia.mid.s40.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataEncoder {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public DataEncoder(String encoding) {
        if (!"Conv-BEB".equals(encoding))
            throw new IllegalArgumentException("Unsupported encoding: " + encoding);
    }

    public void putStart(int type, String name) {
        head(DataDecoder.isContainer(type), type, name);
    }

    public void putEnd(int type, String name) {
        head(DataDecoder.isContainer(type), 0x80 | type, name);
    }

    public void put(int type, String name, String value) {
        head(DataDecoder.isString(type), type, name);
        try {
            out.writeUTF(value == null ? "" : value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public void put(int type, String name, long value) {
        head(DataDecoder.isInteger(type), type, name);
        try {
            if (type < 6)
                out.writeShort((int) value);
            else
                out.writeInt((int) value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public void put(int type, String name, boolean value) {
        head(type == 0, type, name);
        try {
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public byte[] getData() {
        return bytes.toByteArray();
    }

    private void head(boolean valid, int tag, String name) {
        if (!valid)
            throw new IllegalArgumentException("Wrong type " + tag + " for " + name);
        try {
            out.writeByte(tag);
            out.writeUTF(name == null ? "" : name);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
