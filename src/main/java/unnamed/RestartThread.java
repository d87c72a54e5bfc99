/*
 * Started when a wait note is dismissed. With an active idle item it resets the service, requests
 * a refresh and signals a foreground change. Otherwise it clears the current screen and exits the
 * MIDlet.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

//Thread class for exiting. 
/* package */final class RestartThread extends Thread {

	/** Constructor */
	/* package */RestartThread(final BrowserScreen window) {
	}

	/** {@inheritDoc}*/
	public final void run() {

		if (ReaderMIDlet.getInstance().isIdleItemSupported()
				&& IdleScreenManager.getInstance().isActive()) {
			// Reset state values.
			ReaderService.getInstance().reset();

			FeedStatusManager.getInstance()
					.requestRefresh();
			ReaderMIDlet.getInstance()
					.onForegroundChanged(true);
			// Returning here keeps the MIDlet running.
			return;
		}

		// Quit
		ScreenState.clearCurrent();
		ReaderMIDlet.getInstance().exitMIDlet();
	}
}
