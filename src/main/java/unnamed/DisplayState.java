/*
 * A screen state that clears the MIDlet's display on entering; its pause, resume and leave hooks
 * do nothing.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

public final class DisplayState extends ScreenState {

    protected final void onEnter() {
        DisplayUtils.clearDisplay(ReaderMIDlet.getDisplay());
    }

    protected final void onPause() {
    }

    protected final void onResume() {
    }

    protected final void onLeave() {
    }
}
