package unnamed;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.ByteArrayOutputStream;
import java.util.Stack;

/**
 * Builds a message of named fields; finish() closes the open structs and puts the bytes in buffer.
 */
public final class BinaryWriter {
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataEncoder encoder = new DataEncoder("Conv-BEB");
    private final Stack structs = new Stack();
    // type and name given to writeKey, used by the value that follows
    private int keyType;
    private String keyName;

    public final void writeTag(String name) {
        this.encoder.putStart(14, name);
        this.structs.push(name);
    }

    public final void startStruct(String name) {
        writeTag(name);
    }

    public final void endStruct() {
        this.encoder.putEnd(14, (String) this.structs.pop());
    }

    public final void finish() {
        while (!this.structs.isEmpty())
            endStruct();
        byte[] data = this.encoder.getData();
        this.buffer.write(data, 0, data.length);
    }

    /**
     * Null is written as empty text, which readers take for null.
     */
    public final void writeText(String name, String value) {
        this.encoder.put(10, name, value);
    }

    public final void writeString(String name, String value) {
        writeText(name, value);
    }

    public final void writeOptionalText(String name, String value) {
        writeText(name, value);
    }

    public final void writeNullableText(String name, String value) {
        writeText(name, value);
    }

    public final void writeKey(byte type, String name) {
        this.keyType = type;
        this.keyName = name;
    }

    /**
     * An unsigned key type takes the value as unsigned.
     */
    public final void writeInt(int value) {
        this.encoder.put(this.keyType, this.keyName, this.keyType == 7 ? value & 0xFFFFFFFFL : value);
    }

    public final void writeUShort(char value) {
        this.encoder.put(this.keyType, this.keyName, value);
    }

    public final void writeShort(String name, short value) {
        this.encoder.put(4, name, value);
    }

    public final void writeFlag(String name, boolean value) {
        this.encoder.put(0, name, value);
    }

    /**
     * Null is written as an empty list.
     */
    public final void writeStringArray(String name, String[] values) {
        this.encoder.putStart(15, name);
        for (int i = 0; values != null && i < values.length; i++)
            this.encoder.put(10, name, values[i]);
        this.encoder.putEnd(15, name);
    }
}
