package unnamed;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class UiUtils {
    private UiUtils() {
    }

    /**
     * This method checks if a point lies inside a rectangle.
     * @param pointX	x-coordinate for the point.
     * @param pointY	y-coordinate for the point.
     * @param rectX	x-coordinate for the rectangle.
     * @param rectY	y-coordinate for the rectangle.
     * @param rectWidth Width of the rectangle.
     * @param rectHeight Height of the rectangle.
     * @return Returns <CODE>true</CODE> if point lies inside rectangle, otherwise <CODE>false</CODE>.
     */
    public static final boolean isInRect(int pointX, int pointY, int rectX, int rectY, int rectWidth, int rectHeight) {
        // The rectangle is half-open: the left and top edges count as inside, the right and bottom
        // edges do not. With rectX 10 and rectWidth 5, x values 10 to 14 match and 15 does not. A
        // zero or negative width or height never contains a point.
        if ((pointX >= rectX) && (pointX < rectX + rectWidth) && (pointY >= rectY) && (pointY < rectY + rectHeight)) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether a point lies inside the bounds of a component, edges included.
     * @param x Point x-coordinate.
     * @param y Point y-coordinate.
     * @param c Component to check in.
     * @return Returns <code>true</code> if the point lies inside the component, otherwise <code>false</code>.
     */
    public static final boolean containsPoint(int x, int y, Component c) {
        // The origin is shifted by getPaddingLeft on x and getPaddingTop on y, the same offsets
        // getAbsoluteX and getAbsoluteY add.
        int tmp_x = c.getX() + c.getPaddingLeft();
        int tmp_y = c.getY() + c.getPaddingTop();

        // Unlike isInRect, both far edges count as inside. With tmp_x 10 and width 5, x values 10
        // to 15 all match.
        if ((x >= tmp_x) && (y >= tmp_y) && (x <= tmp_x + c.getWidth2()) && (y <= tmp_y + c.getHeight2())) {
            return true;
        }
        return false;

    }

    /**
     * Truncates text with a trailing "..." so that it fits into the given width.
     * @param text Text to truncate.
     * @param font Font the text is in.
     * @param maxWidth Maximum allowed width for text.
     * @return Truncated text with width <= maxWidth.
     */
    public static String truncateText(String text, Font font, int maxWidth) {
        // A null text comes back as null. A width of zero or less gives an empty string without
        // measuring anything.
        if (text == null) {
            return null;
        }
        if (maxWidth <= 0) {
            return "";
        }
        try {
            if (font.stringWidth(text) > maxWidth) // Only truncate when the full text does not fit.
            {
                String lastSep = "...";
                int lastWidth = font.stringWidth(lastSep);

                // Start from at most MAX_SIZE characters
                int ci; // char index
                int cw; // char width
                // Only the first measurement is capped at 20 characters. The upward loop below can
                // still grow past it.
                final int MAX_SIZE = 20;
                ci = Math.min(text.length(), MAX_SIZE);

                // Initialize the full line width
                cw = font.substringWidth(text, 0, ci);

                // Go to smaller widths until it fits
                while (cw + lastWidth > maxWidth) {
                    // If even "..." does not fit, ci drops below zero and substringWidth throws.
                    // The catch then returns an empty string.
                    ci--;
                    cw = font.substringWidth(text, 0, ci);
                }

                // Go to larger widths until maxWidth is reached
                do {
                    // This loop stops at the first length where the text plus "..." reaches
                    // maxWidth. Because the full text was wider than maxWidth, ci never passes
                    // text.length().
                    ci++;
                    cw = font.substringWidth(text, 0, ci);
                } while (cw + lastWidth < maxWidth);

                // Go back by one to fix the possible little overflow that occurs when crossing maxWidth ...
                text = (new StringBuffer()).append(text.substring(0, ci - 1)).append(lastSep).toString();
            }
        } catch (IndexOutOfBoundsException ioobe) {
            return "";
        }
        return text;
    }

    /**
     * Wraps text so it can be drawn into an area of a specific width.
     * Text is wrapped at the word breaks.
     * '\t' and '\r' characters are replaced with spaces.
     * Wordbreaks are defined to be ' ' and '\n' which also breaks the line.
     * Words that do not fit on a line by themselves are broken up.
     * @param text text to wrap
     * @param font Font of the text
     * @param maxWidth Maximum allowed width for text.
     * @param maxIndex Not used.
     * @return String array representing the wrapped text lines
     */
    public static String[] wrapText(String text, Font font, int maxWidth, int maxIndex) {
        // Tabs and carriage returns become spaces first, so the break detection below only has to
        // deal with ' ' and '\n'. The text must not be null.
        text = text.replace('\t', ' ');
        text = text.replace('\r', ' ');


        // Holds (start, end) index pairs, one pair per output line. The end index is exclusive, so
        // the separator at a break is not part of any line.
        Vector newlineIndices = new Vector();
        int subLen = 0;

        // Starting index of current word.
        int subIdx = 0;
        // Current index in text.
        int textIdx;
        // Char.
        char c;


        boolean widthOverflow = false;
        boolean lineBreak = false;
        boolean forceLineBreak = false;

        int thisLineStartIdx = 0;
        // Width of the current line so far.
        int lastLineStartIdx = 0;
        int totLen = text.length();

        // Loop one past the end of text in order to add the last line at the end of loop.
        for (textIdx = 0; textIdx <= totLen; textIdx++) {
            // Gets char.
            if( textIdx < totLen) {
                switch (c = text.charAt(textIdx)) {
                    case '\n':
                        lineBreak = true;
                        forceLineBreak = true;
                        break;
                    case '\t':
                    case ' ':
                        lineBreak = true;
                        break;
                }
            } else {
                // The extra pass one past the end acts as a forced break and flushes the last
                // line.
                lineBreak = true;
                forceLineBreak = true;
            }

            // Updates current line width.
            if (lineBreak) {

                // Width of the current word
                subLen = font.substringWidth(text, subIdx, textIdx - subIdx);

                // Update total width
                int lineWidth = subLen + lastLineStartIdx;

                // If line is just right
                if (lineWidth == maxWidth) {
                    // On an exact fit, the separator at textIdx ends the line and is skipped by
                    // starting the next line one past it.
                    newlineIndices.addElement(new Integer(thisLineStartIdx));
                    newlineIndices.addElement(new Integer(textIdx));

                    lastLineStartIdx = 0;

                    thisLineStartIdx = textIdx + 1;
                    subIdx = textIdx + 1;

                    // Avoid additional line break
                    forceLineBreak = false;
                    // If line width is over max, (word)wrapping is needed
                } else if (lineWidth > maxWidth) {
                    // If at least one word fits on the current line
                    if (subIdx > thisLineStartIdx) {
                        // Ends the line at the separator before the overflowing word. The +1 below
                        // drops that separator from the next line.
                        newlineIndices.addElement(new Integer(thisLineStartIdx));
                        newlineIndices.addElement(new Integer(subIdx));

                        thisLineStartIdx = subIdx + 1;

                        // Removes the width of the leading separator, which will not start the new
                        // line.
                        int subLastLen = subLen - font.charWidth(text.charAt(subIdx));
                        // If the current word without its leading separator fits on a line
                        if (subLastLen <= maxWidth) {
                            // Moves to beginning of next word
                            lastLineStartIdx = subLastLen;
                            subIdx = textIdx;
                            // Otherwise the word has to be broken up
                        } else {
                            lastLineStartIdx = 0;
                            widthOverflow = true;
                        }
                        // The word at hand is the first word on line
                        // That is, we've reach maxLineLen already during the word
                    } else {
                        // if word fits to the beginning of the line - even though nothing but the word fits
                        if (subLen <= maxWidth) {
                            newlineIndices.addElement(new Integer(thisLineStartIdx));
                            newlineIndices.addElement(new Integer(thisLineStartIdx));

                            lastLineStartIdx = subLen;

                            subIdx = textIdx;
                        } else {
                            widthOverflow = true;
                        }
                    }

                    // If the word at hand is over the limit and nothing fits
                    if (widthOverflow) {
                        // The first piece only gets the room left on the current line. Later
                        // pieces get the full maxWidth.
                        int maxLastLen = maxWidth - lastLineStartIdx;
                        while (true) {
                            // Bisects between the line start and the end of the word for the
                            // longest prefix that fits.
                            int endLastIdx = thisLineStartIdx + ((textIdx - thisLineStartIdx) / 2);
                            int oldEndLastIdx = textIdx;
                            int oldOldEndLastIdx = textIdx;

                            // Binary search for the longest piece that fits into maxLastLen
                            while (Math.abs(endLastIdx - oldEndLastIdx) > 0) {
                                lastLineStartIdx = font.substringWidth(text, thisLineStartIdx, endLastIdx - thisLineStartIdx);
                                oldEndLastIdx = endLastIdx;

                                if (lastLineStartIdx > maxLastLen) {
                                    if (oldOldEndLastIdx > endLastIdx) {
                                        oldOldEndLastIdx = endLastIdx;
                                    }
                                    endLastIdx = thisLineStartIdx + ((endLastIdx - thisLineStartIdx) / 2);
                                } else if (lastLineStartIdx == maxLastLen) {
                                    break;
                                } else {
                                    endLastIdx = endLastIdx + ((oldOldEndLastIdx - endLastIdx) / 2);
                                }
                            }

                            // Fix size since sub lenght calculation error
                            if (lastLineStartIdx > maxLastLen) {
                                // If no prefix fits, one character is emitted anyway so the loop
                                // always advances. A single glyph wider than maxWidth still gets
                                // its own line.
                                oldEndLastIdx = thisLineStartIdx + 1;
                            }

                            newlineIndices.addElement(new Integer(thisLineStartIdx));
                            newlineIndices.addElement(new Integer(oldEndLastIdx));

                            maxLastLen = maxWidth;
                            thisLineStartIdx = oldEndLastIdx;
                            subIdx = textIdx;

                            // Stop once the rest of the word fits on a line
                            lastLineStartIdx = font.substringWidth(text, thisLineStartIdx, textIdx - thisLineStartIdx);
                            if (lastLineStartIdx <= maxWidth) {
                                widthOverflow = false;
                                break;
                            }
                        }
                    }
                } else {
                    // The word fits, continue the current line
                    lastLineStartIdx = lineWidth;
                    subIdx = textIdx;
                }

                // If forced linebreak, add a newline and offset char index to next word
                if (forceLineBreak && (thisLineStartIdx < totLen) && (textIdx >= thisLineStartIdx)) {
                    newlineIndices.addElement(new Integer(thisLineStartIdx));
                    newlineIndices.addElement(new Integer(textIdx));

                    lastLineStartIdx = 0;
                    thisLineStartIdx = textIdx + 1;
                    subIdx = textIdx + 1;
                }
                forceLineBreak = false;
                lineBreak = false;
            }
        }

        int[] temp = new int[newlineIndices.size()];
        for (int i = 0; i < newlineIndices.size(); i++) {
            temp[i] = ((Integer) newlineIndices.elementAt(i)).intValue();
        }

        // Each (start, end) pair becomes one line.
        String wrapp[] = new String[(newlineIndices.size()) / 2];

        for (int i = 0; i < wrapp.length; i++) {
            wrapp[i] = text.substring(temp[i * 2], temp[(i * 2) + 1]);
        }

        return wrapp;
    }

    /*************************************************************************
     **************************               *******************************
     *************************  Image tools  *******************************
     **************************               *******************************
     *************************************************************************/
    /**
     *This function receives input image and alpha value (0-100) and returns image which has end alpha value.
     **/
    public static Image scaleImageAlpha(Image img, int alpha) {
        // Reads every pixel with its alpha channel and builds a new image with alpha processing
        // on. The source image is left unchanged.
        int w = img.getWidth();
        int h = img.getHeight();
        int[] inputArray = new int[w * h];
        img.getRGB(inputArray, 0, w, 0, 0, w, h);
        int[] outputArray = new int[inputArray.length];
        scaleAlphaArray(inputArray, outputArray, alpha);
        return Image.createRGBImage(outputArray, w, h, true);
    }

    /**
     * Scales alpha values of packed 32-bit RGB with 0-100 alpha values stored to separate array.
     * @param inputArray Input array, is not modified.
     * @param outputArray Output array, must be equal in size to input array.
     * @param alpha Alpha value 0-100.
     */
    public static void scaleAlphaArray(int[] inputArray, int[] outputArray, int alpha) {
        for (int i = 0; i < inputArray.length; i++) {
            int rgb = inputArray[i];
            // >>> keeps the alpha byte unsigned, so 0xFF reads as 255 and not -1. Multiplying
            // before dividing keeps integer precision: 255 * 50 / 100 = 127 (0x7F). Alpha is not
            // clamped, so it must stay within 0 to 100 for the result to fit in 8 bits.
            outputArray[i] = (((rgb >>> 24) * alpha / 100) << 24) | (rgb & 0xFFFFFF);
        }
    }

    /**
     * Calculates and returns the maximum width of the given list of strings
     * given font. Optionally the widths of the of individual strings can be
     * calculates and stored to the given width array.
     * @param font Font.
     * @param strings Strings to measure.
     * @param widths Optional array to hold the individual widths.
     * @return Maximum width of the strings.
     */
    public static final int maxStringWidth(Font font, String[] strings, int[] widths) {
        // An empty array returns 0. When widths is given it must be at least as long as strings.
        int maxWidth = 0;
        for (int i = 0; i < strings.length; i++) {
            int width = font.stringWidth(strings[i]);
            if (widths != null) {
                widths[i] = width;
            }
            maxWidth = width > maxWidth ? width : maxWidth;
        }
        return maxWidth;
    }

    /**
     * Scales alpha channel of ARGBcolor with given alpha value in range 0-100.
     * @param argb ARGBcolor whose alpha channel is to scaled.
     * @param alpha Alpha value 0-100.
     * @return Argb color with scaled alpha value.
     */
    public static final int scaleArgbAlpha(int argb, int alpha) {
        // Same math as scaleAlphaArray: 0x80 at alpha 25 becomes 128 * 25 / 100 = 32 (0x20). The
        // RGB bits pass through unchanged.
        int color_argb = (argb >>> 24);
        color_argb = (color_argb * alpha / 100);
        return (color_argb << 24) | (argb & 0xFFFFFF);
    }

    /**
     * Centers one component relative to another. The alignment arguments and the
     * positioning mode are not applied; the component is always centered relative to
     * the size of the reference component.
     * @param comp Component that is to be aligned
     * @param r Reference component bounds.
     * @param alignHorz Horizontal alignment (not applied).
     * @param alignVert Vertical alignment (not applied).
     * @param useAbsPos Positioning mode (not applied).
     */
    public static void alignComponent(Component comp, Component r, int alignHorz, int alignVert, boolean useAbsPos) {
        // The alignment and positioning mode are fixed here, so the arguments have no effect.
        // Because absPos is false, the reference position is ignored and only its size is used.
        final int align = Graphics.HCENTER | Graphics.VCENTER;
        final boolean absPos = false;
        algn_x:
        {
            int x = (absPos) ? r.getX() + r.getPaddingLeft() : 0;

            if ((align & Graphics.RIGHT) > 0) {
                x += r.getWidth2();
            } else if ((align & Graphics.HCENTER) > 0) {
                x += r.getWidth2() / 2;
            }

            int y = (absPos) ? r.getY() : 0;

            if ((align & Graphics.BOTTOM) > 0) {
                y += r.getHeight2();
            } else if ((align & Graphics.VCENTER) > 0) {
                y += r.getHeight2() / 2;
            }

            // Subtracts half of the component's size including its paddings. With r 100 wide and
            // comp 40 wide with no padding, x = 50 - 20 = 30.
            comp.setPosition(x - (comp.getWidth2() + comp.getPaddingLeft() + comp.getPaddingRight()) / 2, y - (comp.getHeight2() + comp.getPaddingTop() + comp.getPaddingBottom()) / 2);
        }
    }

    /**
     * Sums x plus getPaddingLeft over the component and all its ancestors. The recursion is as
     * deep as the nesting.
     */
    public static final int getAbsoluteX(Component comp) {
        Component parent = comp.getParent();
        return comp.getX() + comp.getPaddingLeft() + ((parent == null) ? 0 : getAbsoluteX(parent));
    }

    /**
     * Sums y plus getPaddingTop over the component and all its ancestors.
     */
    public static final int getAbsoluteY(Component comp) {
        Component parent = comp.getParent();

        return comp.getY() + comp.getPaddingTop() + ((parent == null) ? 0 : getAbsoluteY(parent));
    }

    /**
     * Helper function to create a gesture interactive zone covering the whole canvas.
     * @param cnv Canvas whose size the zone covers
     * @param gestures Gestures to detect
     * @return Created zone.
     */
    public static GestureInteractiveZone createFullScreenZone(Canvas cnv, int gestures) {
        GestureInteractiveZone zone = new GestureInteractiveZone(gestures);
        // The canvas size is captured now. A later size change of the canvas does not resize the
        // zone.
        zone.setRectangle(0, 0, cnv.getWidth(), cnv.getHeight());
        return zone;
    }
    /**
     * Read once at class load. Only the exact string "true" enables custom sizes, and a missing
     * property leaves them off.
     */
    private static boolean customFontSize = "true".equals(System.getProperty("com.nokia.mid.ui.customfontsize"));

    /*************************************************************************
     **************************               *******************************
     *************************  Platform specific *******************************
     **************************               *******************************
     *************************************************************************/
    static {
        System.getProperty("com.nokia.mid.ui.theme.version");
    }

    /**
     * Creates system font with given size if the platform supports custom font sizes.
     * Otherwise the size is mapped to <code>Font.SIZE_SMALL</code> (below 12),
     * <code>Font.SIZE_MEDIUM</code> (below 18) or <code>Font.SIZE_LARGE</code>.
     * @param face Desired face for the font.
     * @param style Desired style for the font.
     * @param size Desired size for the font.
     * @return <code>Font</code> matching the specifications.
     */
    public static Font createFont(int face, int style, int size) {
        int fontSize = -1;
        if (customFontSize) {
            return DirectUtils.getFont(face, style, size);
        }

        // The pixel size maps to three buckets: 11 gives small, 12 to 17 give medium, and 18 or
        // more give large.
        if (size < 12) {
            fontSize = Font.SIZE_SMALL;
        } else if (size < 18) {
            fontSize = Font.SIZE_MEDIUM;
        } else
        {
            fontSize = Font.SIZE_LARGE;
        }

        return Font.getFont(face, style, fontSize);
    }
}
