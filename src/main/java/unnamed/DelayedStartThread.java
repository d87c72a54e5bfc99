package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

/**
 * Clears the screen after a short pause, once the browser has left the foreground.
 */
public final class DelayedStartThread extends Thread {

    public DelayedStartThread(ReaderMIDlet midlet) {
    }

    public final void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        ReaderMIDlet.resetScreen(true);
    }
}
