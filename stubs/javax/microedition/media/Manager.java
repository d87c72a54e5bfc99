// Stand-in for the phone's platform API (JSR-135 media): MicroEmulator's Manager makes no player
// for a URL, so this one hands out StreamPlayer.
package javax.microedition.media;

import java.io.InputStream;

public final class Manager {
    /** The stream at the URL is fetched when the player is realized. */
    public static Player createPlayer(String locator) {
        return new StreamPlayer(locator, null);
    }

    public static Player createPlayer(InputStream stream, String type) {
        return new StreamPlayer(null, stream);
    }
}
