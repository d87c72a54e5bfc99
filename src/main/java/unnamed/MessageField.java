/*
 * Turns one field's value from a DataDecoder into Java values, passing the field's type to the
 * decoder for text and numbers. Lists are read between a start and end marker into a String array.
 * Most accessors are aliases that delegate to readText, readShort, readInt, readBoolean or
 * readValue.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;
import java.util.Vector;

/**
 * One named field of a message read through BinaryReader. type and name are known before the value;
 * the value is read once, by whichever accessor the caller uses.
 */
public final class MessageField {
    public int type;
    public String name;
    /**
     * Shared with the reader that built this field, so each accessor call reads from that decoder.
     */
    private final DataDecoder decoder;

    MessageField(DataDecoder decoder, int type, String name) {
        this.decoder = decoder;
        this.type = type;
        this.name = name;
    }

    public final String readText() {
        return this.decoder.getString(this.type);
    }

    public final String readString() {
        return readText();
    }

    public final String textValue() {
        return readText();
    }

    public final String stringValue() {
        return readText();
    }

    public final String getText() {
        return readText();
    }

    public final String getValue() {
        return readText();
    }

    /**
     * The decoder's integer is narrowed by the cast, so a value such as 70000 comes back as 4464.
     */
    public final short readShort() {
        return (short) this.decoder.getInteger(this.type);
    }

    public final short shortValue() {
        return readShort();
    }

    public final int readInt() {
        return (int) this.decoder.getInteger(this.type);
    }

    public final int intValue() {
        return readInt();
    }

    public final boolean readBoolean() {
        return this.decoder.getBoolean();
    }

    public final boolean booleanValue() {
        return readBoolean();
    }

    /**
     * A list of itemType strings, returned as String[].
     */
    public final Object readValue(int itemType) {
        Vector items = new Vector();
        // The list must open with marker 15 and close with the same marker after the last item.
        this.decoder.getStart(15);
        while (this.decoder.listHasMoreItems()) {
            items.addElement(this.decoder.getString(itemType));
        }
        try {
            // The IOException is rethrown as the unchecked ParseException, so callers need no
            // throws clause.
            this.decoder.getEnd(15);
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
        // An empty list yields a zero-length array rather than null.
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

    public final Object arrayValue(int itemType) {
        return readValue(itemType);
    }
}
