package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

/**
 * Opens the MIDlet's pending URL in the browser on its own thread.
 */
public final class BrowserLaunchThread extends Thread {

    private final ReaderMIDlet midlet;

    public BrowserLaunchThread(ReaderMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        ReaderMIDlet.openInBrowser(ReaderMIDlet.getPendingUrlOf(midlet));
    }
}
