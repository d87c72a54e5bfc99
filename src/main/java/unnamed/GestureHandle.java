/*
 * Pairs a GestureListener with its GestureInteractiveZone and tests whether points fall inside the
 * zone. It also holds static helpers that load images and close connections, streams and readers.
 * These helpers accept null and swallow any exception.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Image;

public class GestureHandle {
    public GestureListener listener;

    public GestureInteractiveZone zone;

    private GestureHandle() {
    }

    /**
     * Returns null instead of throwing when the image resource is missing or cannot be decoded.
     */
    public static Image loadImage(String path) {
        Image image;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            image = null;
        }
        return image;
    }

    /**
     * Null is skipped and close failures are discarded, so the close helpers can run in finally
     * blocks without replacing an earlier exception.
     */
    public static void closeConnection(Connection input) {
        try {
            if (input != null)
                input.close();
        } catch (Exception exception) {}
    }

    public static void closeInputStream(InputStream input) {
        try {
            if (input != null)
                input.close();
        } catch (Exception exception) {}
    }

    public static void closeOutputStream(OutputStream output) {
        try {
            if (output != null)
                output.close();
        } catch (Exception exception) {}
    }

    public static void closeReader(Reader input) {
        try {
            if (input != null)
                input.close();
        } catch (Exception exception) {}
    }

    /**
     * The byte argument is ignored; the two-argument constructor passes 0.
     */
    public GestureHandle(GestureListener listener, GestureInteractiveZone zone, byte unused) {
        this.listener = listener;
        this.zone = zone;
    }

    /**
     * Reads the zone's bounds on every call, so changes to the zone after construction take
     * effect.
     */
    public boolean hitTest(int x, int y) {
        return UiUtils.isInRect(x, y, this.zone.getX(), this.zone.getY(), this.zone.getWidth(), this.zone.getHeight());
    }

    public GestureHandle(GestureListener listener, GestureInteractiveZone zone) {
        this(listener, zone, (byte)0);
    }
}
