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

    public final XmlElement readTypedField(String name, int type) {
        XmlElement element = field(name, type);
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
    public final XmlElement nextChild() {
        try {
            return new XmlElement(this.decoder, this.decoder.getType(), this.decoder.getName());
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public final XmlElement field(String name) {
        XmlElement element = nextChild();
        if (!element.name.equals(name))
            throw new ParseException("Expected " + name + ", found " + element.name);
        return element;
    }

    /**
     * The string types 10 to 13 count as one type.
     */
    public final XmlElement field(String name, int type) {
        XmlElement element = field(name);
        if (element.type != type && !(type >= 10 && type <= 13 && element.type >= 10 && element.type <= 13))
            throw new ParseException("Wrong type for " + name + ": " + element.type);
        return element;
    }

    public final XmlElement readField(String name) {
        return field(name);
    }

    public final XmlElement findChild(String name) {
        return field(name);
    }
}
