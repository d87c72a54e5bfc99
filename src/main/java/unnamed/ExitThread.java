package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

//Thread run when background access is accepted.
/* package */final class ExitThread extends Thread {
	
	/** Mother class reference. */
	private final BrowserScreen browser;

	/**
	 * Constructor.
	 * 
	 * @param window Parent window.
	 */
	/* package */ExitThread(final BrowserScreen window) {
		// Keep reference to window.
		browser = window;
	}

	/** {@inheritDoc}*/
	public final void run() {
			// Remove command listener.
			browser.getMainView().setCommandListener(null);
			
			// Unlike ResetAndExitThread, the service state is kept; only a refresh is requested.
			FeedStatusManager.getInstance().requestRefresh();
			ReaderMIDlet.getInstance().onForegroundChanged(true);
	}
}
