/*
 * Screen state around a SearchForm, with a UserQueryClient for wait notes and alerts for empty or
 * no-result searches. onEnter builds the form and the loader, and showProgress records a wait
 * note's id. cancelRequest removes that note on pause, on leave and before the no-results alert.
 * commandAction pops the state on the form's ok command and deletes a character on clear. After an
 * alert's Ok it returns to the form and, when online, starts a SearchThread.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class SearchScreen extends ScreenState implements CommandListener {
    private SearchForm searchForm = null;
    private UserQueryClient loader = null;
    /**
     * -1000 means no wait note is showing; it returns to -1000 only after removeNote succeeds.
     */
    private long requestId = -1000;
    private Command okCommand;

    protected final void onEnter() {
        try {
            this.loader = UserQueryClient.create();
        } catch (IOException e) {
            this.loader = null;
        }
        this.searchForm = new SearchForm(this);
        this.searchForm.setCommandListener(this);
        this.searchForm.build();
        ReaderMIDlet.getDisplay().setCurrent(this.searchForm);
    }

    protected final void onPause() {
        cancelRequest();
        this.searchForm.setHidden(false);
    }

    protected final void onResume() {
        this.searchForm.setHidden(true);
        this.searchForm.updateCommands(true);
        this.searchForm.resetSearchHint();
        this.searchForm.reloadItems();
        ReaderMIDlet.getDisplay().setCurrent(this.searchForm);
    }

    protected final void onLeave() {
        cancelRequest();
        if (this.loader != null) {
            this.loader.close();
            this.loader = null;
        }
        this.searchForm.refresh();
        this.searchForm.setCommandListener(null);
        this.searchForm = null;
        this.okCommand = null;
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

    /**
     * Without a loader or a recorded id there is nothing to remove; a failed removal leaves the id
     * set for a later try.
     */
    private void cancelRequest() {
        if (this.requestId != -1000 && this.loader != null) {
            try {
                this.loader.removeNote(this.requestId);
                this.requestId = -1000;
            } catch (Exception e) {
            }
        }
    }

    public final void showNoResults() {
        cancelRequest();
        Alert alert = new Alert("No results");
        alert.setString("No results found");
        // Alert.FOREVER keeps the alert until Ok is chosen and then returns to the
        // search form.
        alert.setTimeout(Alert.FOREVER);
        // Each alert replaces okCommand, so commandAction matches only the Ok of the most recent
        // alert.
        this.okCommand = new Command("Ok", Command.OK, 1);
        alert.addCommand(this.okCommand);
        alert.setCommandListener(this);
        Display.getDisplay(ReaderMIDlet.getInstance()).setCurrent(alert, this.searchForm);
    }

    public final void showEmptyPrompt() {
        Alert alert = new Alert("");
        alert.setString("Enter a keyword to find feeds");
        alert.setTimeout(Alert.FOREVER);
        this.okCommand = new Command("Ok", Command.OK, 1);
        alert.addCommand(this.okCommand);
        alert.setCommandListener(this);
        Display.getDisplay(ReaderMIDlet.getInstance()).setCurrent(alert, this.searchForm);
    }

    public final void commandAction(Command c, Displayable d) {
        // The form's own ok command is tested first and returns, so it never reaches the alert or
        // clear branches.
        if (c == this.searchForm.okCommand) {
            this.searchForm.setHidden(false);
            pop();
            return;
        }
        if (c == this.okCommand) {
            Display.getDisplay(ReaderMIDlet.getInstance()).setCurrent(this.searchForm);
            // Without a connection the form is shown again, but no SearchThread is started.
            if (Codec.isOnline()) {
                new SearchThread(this).start();
            }
        } else if (c == this.searchForm.clearCommand) {
            this.searchForm.deleteLastChar();
        }
    }

    /**
     * SearchThread uses this to reach the form.
     */
    static SearchForm getSearchForm(SearchScreen screen) {
        return screen.searchForm;
    }
}
