package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

//Thread run when background access is declined.
/* package */final class ResetAndExitThread extends Thread {
	
	/** Mother class reference. */
	private final BrowserScreen browser;

	/**
	 * Constructor.
	 * 
	 * @param window Parent window.
	 */
	/* package */ResetAndExitThread(final BrowserScreen window) {
		// Keep reference to window.
		browser = window;
	}

	/** {@inheritDoc}*/
	public final void run() {
			// Remove command listener.
			browser.getMainView().setCommandListener(null);
			// Declining resets the service state before the refresh; that is the only difference
			// from ExitThread.
			ReaderService.getInstance().reset();
					
			FeedStatusManager.getInstance().requestRefresh();
			ReaderMIDlet.getInstance().onForegroundChanged(true);			
	}
}
