/*
 * Reads a message decoded by DataDecoder as a sequence of named, typed fields, checking each one
 * against what the caller asks for. Every read goes through nextChild, which takes the decoder's
 * next type and name. field(name) and field(name, type) then reject a mismatch with
 * ParseException. expect and readTypedField add getStart to enter a struct, and endStruct or
 * expect with -2 closes one. Callers must ask for fields in exactly the order they were written,
 * since nothing is skipped or searched.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;

/**
 * Reads the named fields of a message in order. A field that is not the one asked for throws
 * ParseException.
 */
public final class BinaryReader {
    private final DataDecoder decoder;

    public BinaryReader(byte[] data, int offset, int length) {
        this(new DataDecoder("Conv-BEB", data, offset, length));
    }

    public BinaryReader(DataDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Type 14 opens the struct of that name, -2 closes the current struct.
     */
    public final void expect(String name, int type) throws IOException {
        if (type == -2) {
            this.decoder.getEnd(14);
        } else {
            field(name, type);
            this.decoder.getStart(type);
        }
    }

    public final void setTagState(String name, int type) throws IOException {
        expect(name, type);
    }

    public final MessageField readTypedField(String name, int type) {
        MessageField element = field(name, type);
        if (type == 14)
            this.decoder.getStart(14);
        return element;
    }

    public final void endStruct() {
        try {
            this.decoder.getEnd(14);
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
    }

    /**
     * The next field, whatever its name.
     */
    public final MessageField nextChild() {
        try {
            return new MessageField(this.decoder, this.decoder.getType(), this.decoder.getName());
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public final MessageField field(String name) {
        MessageField element = nextChild();
        if (!element.name.equals(name))
            throw new ParseException("Expected " + name + ", found " + element.name);
        return element;
    }

    /**
     * The string types 10 to 13 count as one type.
     */
    public final MessageField field(String name, int type) {
        MessageField element = field(name);
        // The type must match exactly unless both the requested and the found type lie in 10..13.
        // For example, asking for 10 accepts a field of type 13, but asking for 6 rejects a field
        // of type 10.
        if (element.type != type && !(type >= 10 && type <= 13 && element.type >= 10 && element.type <= 13))
            throw new ParseException("Wrong type for " + name + ": " + element.type);
        return element;
    }

    public final MessageField readField(String name) {
        return field(name);
    }

    /**
     * Reads only the next field, like field(name), and throws if its name differs. It does not
     * scan past other fields.
     */
    public final MessageField findChild(String name) {
        return field(name);
    }
}
