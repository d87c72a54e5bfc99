/*
 * Holds an image through a WeakReference so the garbage collector may reclaim it, and holds a
 * static integer parser with a fallback value.
 */
package unnamed;

import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Image;

public class WeakImage {
    public WeakReference imageRef;

    /**
     * Returns the default for null or non-numeric input: "12" gives 12, while "x" or null gives
     * defaultValue.
     */
    public static final int parseIntOrDefault(String str, int defaultValue) {
        int result = defaultValue;
        try {
            if (str != null)
                result = Integer.parseInt(str);
        } catch (Exception exception) {}
        return result;
    }

    public WeakImage() {}

    public WeakImage(Image image) {
        // Callers must check the referent for null, since it can be cleared at any time after this
        // point.
        this.imageRef = new WeakReference(image);
    }
}
