package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the full audio player (FeedArticlesScreen.openAudio). The player is built on every enter
 * and released on leave, which stops playback.
 */
public final class AudioScreen extends ScreenState implements CommandListener {

    private AudioPlayerScreen player;
    private String url;
    private String file;
    private String extra;

    public AudioScreen(String url, String file, String extra) {
        this.url = url;
        this.file = file;
        this.extra = extra;
    }

    protected final void onEnter() {
        player = new AudioPlayerScreen(url, file, extra);
        player.build();
        player.setCommandListener(this);
        ReaderMIDlet.getDisplay().setCurrent(player);
    }

    protected final void onPause() { }

    protected final void onResume() {
        ReaderMIDlet.getDisplay().setCurrent(player);
    }

    protected final void onLeave() {
        player.refresh();
        player = null;
    }

    /**
     * Only the back command pops this screen.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == player.backCommand)
            pop();
    }
}
