/*
 * Loads a binary table of typed values from a classpath resource and serves ints and fonts by
 * tagged index. The stream starts with a section count byte, then each section has a type byte, a
 * size and its data; types 1 to 7 hold ints, booleans, strings, fonts, int arrays, boolean arrays
 * and string arrays. Every section is read in full to keep the stream aligned, but only the int
 * and font sections are kept. Lookups carry the section type in the top byte of the index and the
 * position in the low 24 bits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

public class ResourceTable {

    private final int[] ints;
    private final Font[] fonts;

    /**
     * Parallel to fontFlags: toFontStyle pairs them by position, so code 12 yields
     * Font.FACE_MONOSPACE and -22 yields Font.SIZE_MEDIUM.
     */
    private static final byte[] fontCodes = {11, 12, 13, 1, 2, 4, 8, -21, -22, -23};
    private static final int[] fontFlags = {Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_UNDERLINED, Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

    public ResourceTable(final String resourceName) throws IOException {
        this(new DataInputStream(ResourceTable.class.getResourceAsStream(resourceName)));
    }

    private ResourceTable(final DataInputStream in) throws IOException {
        int[] ints = null;
        Font[] fonts = null;
        try {
            // The count is a signed byte, so 0, or a byte of 0x80 or more, which reads negative,
            // loads no sections.
            int count = in.readByte();
            while (count > 0) {
                int type = in.readByte() & 0xFF;
                // Only the low 8 bits of the short count, so 0x0102 gives a size of 2.
                int size = in.readShort() & 0xFF;

                // Shifting the type into the top byte matches the tags checkType expects.
                switch (type << 24) {
                    case 0x01000000:
                        // A later int section replaces an earlier one; the same holds for fonts.
                        ints = readInts(in, size);
                    break;
                    case 0x02000000:
                        // The result is discarded; the read only advances past this section.
                        readBooleans(in, size);
                    break;
                    case 0x03000000:
                        readStrings(in, size);
                    break;
                    case 0x04000000:
                        fonts = readFonts(in, size);
                    break;
                    case 0x05000000:
                        readIntArrays(in, size);
                    break;
                    case 0x06000000:
                        readBooleanArrays(in, size);
                    break;
                    case 0x07000000:
                        readStringArrays(in, size);
                    break;
                    default:
                        // An unknown type aborts loading; the finally block still closes the
                        // stream.
                        throw new IllegalArgumentException("Invalid input type, unsupported type: " + (type << 24));
                }

                --count;
            }
        } finally {
            GestureHandle.closeInputStream(in);
        }

        // A missing int or font section leaves that array null, so its getter then fails.
        this.ints = ints;
        this.fonts = fonts;
    }

    public final int getInt(int index) {
        return ints[checkType(index, 0x01000000)];
    }

    public final Font getFont(int index) {
        return fonts[checkType(index, 0x04000000)];
    }

    private static final int checkType(int index, int type) {
        // Index 0x04000002 with type 0x04000000 passes and yields position 2; 0x01000002 would
        // throw.
        int in_type = index & 0xFF000000;
        if (in_type != type) {
            throw new IllegalArgumentException("Unexpected type: " + in_type + " != " + type);
        }
        return index & 0x00FFFFFF;
    }

    private static boolean[] readBooleans(final DataInputStream in, final int size) throws IOException {
        final boolean[] boolArray = new boolean[size];
        for (int i = 0; i < boolArray.length; i++) {
            boolArray[i] = in.readBoolean();
        }
        return boolArray;
    }

    private static boolean[][] readBooleanArrays(final DataInputStream in, final int size) throws IOException {
        in.readInt();
        final boolean[][] booleanArrays = new boolean[size][];
        for (int i = 0; i < booleanArrays.length; i++) {
            // All lengths come first, then the contents array by array; the leading int is
            // skipped.
            booleanArrays[i] = new boolean[in.readShort() & 0xFFFF];
        }
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < booleanArrays[i].length; j++) {
                booleanArrays[i][j] = in.readBoolean();
            }
        }
        return booleanArrays;
    }

    private static int[] readInts(final DataInputStream in, final int size) throws IOException {
        final int[] intArray = new int[size];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = in.readInt();
        }
        return intArray;
    }

    private static int[][] readIntArrays(final DataInputStream in, final int size) throws IOException {
        in.readInt();
        final int[][] intArrays = new int[size][];
        for (int i = 0; i < intArrays.length; i++) {
            // The length is stored in bytes, so 12 means 3 ints.
            intArrays[i] = new int[(in.readShort() & 0xFFFF) / 4];
        }
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < intArrays[i].length; j++) {
                intArrays[i][j] = in.readInt();
            }
        }
        return intArrays;
    }

    private static String[] readStrings(final DataInputStream in, final int size) throws IOException {
        in.readInt();// skipped, not used here
        final int[] strSizes = new int[size];
        for (int i = 0; i < strSizes.length; i++) {
            // All string lengths are read before any string bytes.
            strSizes[i] = in.readShort() & 0xFFFF;
        }

        final String[] strings = new String[size];
        byte[] buffer = new byte[256];
        int newSize;
        for (int i = 0; i < strings.length; i++) {
            if ((newSize = strSizes[i]) > buffer.length) {
                // Grows to the next multiple of 256 above the length: 300 gives 512, and exactly
                // 512 gives 768.
                buffer = new byte[newSize + (256 - newSize % 256)];
            }
            // A zero length yields null, not an empty string.
            if (newSize == 0) {
                strings[i] = null;
            } else {
                // A single read that returns fewer bytes fails the load rather than retrying.
                if (in.read(buffer, 0, newSize) != newSize) {
                    throw new IOException("Could not read entire string");
                }

                strings[i] = new String(buffer, 0, newSize, "UTF-8");
            }
        }

        return strings;
    }

    private static String[][] readStringArrays(final DataInputStream in, final int size) throws IOException {
        in.readInt();// skipped, not used here
        final String[][] stringsArray = new String[size][];
        for (int i = 0; i < stringsArray.length; i++) {
            stringsArray[i] = new String[in.readShort() & 0xFFFF];
        }

        byte[] buffer = new byte[256];
        int newSize;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < stringsArray[i].length; j++) {
                // Unlike readStrings, each length here is read right before its bytes.
                if ((newSize = in.readShort() & 0xFFFF) > buffer.length) {
                    buffer = new byte[newSize + (256 - newSize % 256)];
                }

                if (newSize == 0) {
                    stringsArray[i][j] = null;
                } else {
                    if (in.read(buffer, 0, newSize) != newSize) {
                        throw new IOException("Could not read entire string");
                    }

                    stringsArray[i][j] = new String(buffer, 0, newSize, "UTF-8");
                }
            }
        }

        return stringsArray;
    }

    private static Font[] readFonts(final DataInputStream in, final int size) throws IOException {
        final Font[] fontArray = new Font[size];
        for (int i = 0; i < fontArray.length; i++) {
            final int fontFace = toFontStyle(in.readByte());
            final byte styleBits = in.readByte();

            int finalFontStyle = 0;
            // Bits 2, 4 and 8 add bold, italic and underline; other bits are ignored, leaving
            // plain as 0.
            if ((styleBits & 0x2) > 0) {
                finalFontStyle |= Font.STYLE_BOLD;
            }

            if ((styleBits & 0x4) > 0) {
                finalFontStyle |= Font.STYLE_ITALIC;
            }

            if ((styleBits & 0x8) > 0) {
                finalFontStyle |= Font.STYLE_UNDERLINED;
            }

            // Negative sizes are size codes, others are pixel sizes
            int fontSize;
            if ((fontSize = in.readByte()) < 0) {
                // A size code of -22 selects Font.SIZE_MEDIUM. A pixel size such as 14 goes to
                // UiUtils.createFont, which, without custom font sizes, buckets it as SIZE_MEDIUM
                // (12 to 17).
                fontArray[i] = Font.getFont(fontFace, finalFontStyle, toFontStyle((byte) fontSize));
            } else {
                fontArray[i] = UiUtils.createFont(fontFace, finalFontStyle, fontSize);
            }
        }
        return fontArray;
    }

    private static int toFontStyle(final byte fontStyle) {
        for (int i = 0; i < fontCodes.length; i++) {
            if (fontCodes[i] == fontStyle) {
                return fontFlags[i];
            }
        }
        // An unknown code yields 0, which MIDP uses for FACE_SYSTEM, STYLE_PLAIN and SIZE_MEDIUM.
        return 0;
    }
}
