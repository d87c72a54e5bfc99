package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images the screens draw: the built-in ones by id, each loaded once from its resource file, and
 * the decoded feed icons by their data string. clear() empties both; ids reload on demand.
 */
final class ScreenImages {

    /** Resource file of each id; 3 and 4 are nine-patch button skins. */
    private static final String[] FILES = {
        null, "/notice.png", "/feed16.png", "/button.9.png", "/button_down.9.png",
        "/badge_arrow.png", "/notif.png", "/notif_note.png", "/category.png",
        "/chevron_ltr.png", "/chevron_rtl.png", "/subscribed.png"
    };

    private static ScreenImages instance;

    private final Hashtable byId = new Hashtable();

    private final Hashtable byName = new Hashtable();

    static synchronized ScreenImages getInstance() {
        if (instance == null) {
            instance = new ScreenImages();
        }
        return instance;
    }

    /**
     * Returns the built-in image, or null when its file cannot be read.
     */
    synchronized Image getImageById(int id) {
        final Integer key = new Integer(id);
        Image image = (Image) byId.get(key);
        if (image == null) {
            try {
                image = Image.createImage(FILES[id]);
            } catch (IOException e) {
                return null;
            }
            byId.put(key, image);
        }
        return image;
    }

    synchronized Image getImageByName(String key) {
        return (Image) byName.get(key);
    }

    synchronized void putImage(String key, Image image) {
        byName.put(key, image);
    }

    synchronized void clear() {
        byId.clear();
        byName.clear();
    }
}
