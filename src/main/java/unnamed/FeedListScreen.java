/*
 * Screen state that shows a ResultListScreen and can show a wait note through a UserQueryClient.
 * onEnter builds the list and the loader, and showProgress records the note's id. onPause and
 * onLeave remove that note, and onLeave also closes the loader and detaches the list. The list's
 * action command pops this state.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class FeedListScreen extends ScreenState implements CommandListener {
    private ResultListScreen list = null;
    private UserQueryClient loader = null;
    /**
     * -1000 marks that no wait note is up; it is reset only after removeNote succeeds.
     */
    private long requestId = -1000;

    protected final void onEnter() {
        try {
            // If the client can't be created the screen still works, and every wait-note step is
            // skipped.
            this.loader = UserQueryClient.create();
        } catch (IOException e) {
            this.loader = null;
        }
        this.list = new ResultListScreen(this);
        this.list.setCommandListener(this);
        this.list.build();
        ReaderMIDlet.getDisplay().setCurrent(this.list);
    }

    protected final void onPause() {
        if (this.requestId != -1000 && this.loader != null) {
            try {
                this.loader.removeNote(this.requestId);
                this.requestId = -1000;
            } catch (Exception e) {
            }
        }
    }

    protected final void onResume() {
        ReaderMIDlet.getDisplay().setCurrent(this.list);
    }

    protected final void onLeave() {
        // The note is removed before the loader is closed below, since the removal goes through
        // the loader.
        if (this.requestId != -1000 && this.loader != null) {
            try {
                this.loader.removeNote(this.requestId);
                this.requestId = -1000;
            } catch (Exception e) {
            }
        }
        if (this.loader != null) {
            this.loader.close();
            this.loader = null;
        }
        this.list.refresh();
        this.list.setCommandListener(null);
        this.list = null;
    }

    protected final void showProgress() {
        if (this.loader != null) {
            try {
                this.requestId = this.loader.showWaitNote("", null, null);
            } catch (UserQueryException e) {
            } catch (IOException e2) {
            }
        }
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == this.list.actionCommand) {
            pop();
        }
    }
}
