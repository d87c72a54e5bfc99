package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Screen showing the trending feeds list. It can show a wait note on showProgress() and removes it on the next
 * pause.
 */
public final class TrendingScreen extends ScreenState implements CommandListener {
    private TrendingFeedsForm listView = null;
    private UserQueryClient store = null;
    /**
     * -1000 marks that no wait note is pending.
     */
    private long savedPosition = -1000L;

    protected void onEnter() {
        try {
            // If the store cannot open, it stays null and showProgress() and onPause() do nothing.
            this.store = UserQueryClient.create();
        } catch (IOException ex) {
            this.store = null;
        }

        this.listView = new TrendingFeedsForm(this, false);
        this.listView.build();
        this.listView.setCommandListener((CommandListener) this);
        ReaderMIDlet.getDisplay().setCurrent(this.listView);
    }

    protected void onPause() {
        // On failure the marker is kept, so the next pause tries again.
        if (this.savedPosition != -1000L && this.store != null) {
            try {
                this.store.removeNote(this.savedPosition);
                this.savedPosition = -1000L;
            } catch (Exception e) {
                return;
            }
        }

    }

    protected void onResume() {
        ReaderMIDlet.getDisplay().setCurrent(this.listView);
        this.listView.notifyChanged();
    }

    protected void onLeave() {
        // Refreshes the list view before dropping it. onResume cannot run after this without a new
        // onEnter.
        this.listView.refresh();
        this.listView.setCommandListener((CommandListener) null);
        this.listView = null;
    }

    public void showProgress() {
        if (this.store != null) {
            try {
                // The returned id is kept for onPause. On failure the previous value stays.
                this.savedPosition = this.store.showWaitNote("", null, null);
            } catch (UserQueryException e) {
                return;
            } catch (IOException e) {
                return;
            }

        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Only the list view's own command closes this screen.
        if (command == this.listView.command) {
            this.pop();
        }

    }
}
