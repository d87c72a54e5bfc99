package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * lastId holds -1000 when no request is pending.
 */
public final class FeedArticlesScreen extends ScreenState implements CommandListener {

    private ChannelListScreen channelList = null;
    private UserQueryClient service = null;
    private long lastId = -1000L;

    /**
     * If the query client is unavailable, service stays null, and every later use checks for that.
     */
    protected final void onEnter() {
        try {
            service = UserQueryClient.create();
        } catch (IOException e) {
            service = null;
        }
        channelList = new ChannelListScreen(false);
        channelList.show();
        channelList.setCommandListener(this);
        ReaderMIDlet.getDisplay().setCurrent(channelList);
    }

    protected final void onPause() {
        hideProgress();
    }

    protected final void onResume() {
        ReaderMIDlet.getDisplay().setCurrent(channelList);
    }

    protected final void onLeave() {
        channelList.refresh();
        channelList.setCommandListener(null);
        channelList = null;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == channelList.backCommand) {
            pop();
        }
    }

    /**
     * Acts only when a request id is pending. The id is cleared only after notes succeeds, so a
     * failure retries it on the next pause.
     */
    private void hideProgress() {
        if (lastId != -1000L && service != null) {
            try {
                service.removeNote(lastId);
                lastId = -1000L;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records the request id before showing the image. If loading the image fails, the pending id
     * is handled at once instead of waiting for a pause.
     */
    public final void showImage(String imageKey) {
        if (service != null) {
            try {
                lastId = service.showWaitNote("", null, null);
            } catch (UserQueryException e) {
            } catch (IOException e) {
            }
        }
        try {
            Image image = ImageStore.getInstance().loadImage(imageKey);
            push(new ImageScreen(image));
        } catch (Exception e) {
            hideProgress();
        }
    }

    public final void openAudio(String url, String file, String extra) {
        push(new AudioScreen(url, null, extra));
    }
}
