/*
 * Runs the Back action on a thread of its own. In modes 0 and 1 it either shows the background
 * prompt or exits the MIDlet, unless the idle item is supported and active. Every other path
 * requests a feed refresh and signals a foreground change.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

	//Thread class for exiting.
/* package */final class QuitThread extends Thread {
	/** Mother class reference. */
	private final BrowserScreen browser;

	/**
	 * Constructor.
	 * 
	 * @param window Parent window.
	 */
	/* package */QuitThread(final BrowserScreen window) {
		// Keep reference to window.
		browser = window;
	}

	/** {@inheritDoc}*/
	public final void run() {		
		if (ReaderService.getInstance().getMode() == 1 || ReaderService.getInstance().getMode() == 0) {
			if ((!ReaderMIDlet.getInstance().isIdleItemSupported() && FeedManager.prefetchEnabled) || (ReaderMIDlet.getInstance().isIdleItemSupported() && 
					!IdleScreenManager.getInstance().isActive())) {			
				// The flag is set before the prompt so that onLeave skips the service reset
				// whichever answer follows.
				BrowserScreen.setBackgroundAllowed(browser, true);
				BrowserScreen.showBackgroundPrompt(browser);
				return;
			}
			// Reached only when the prompt branch did not apply, so this holds just when the idle
			// item is unsupported and prefetch is off.
			if (!ReaderMIDlet.getInstance().isIdleItemSupported() || !IdleScreenManager.getInstance().isActive()) {			
				// Quit
				ScreenState.clearCurrent();
				ReaderMIDlet.getInstance().exitMIDlet();
				return;
			}
		}
		FeedStatusManager.getInstance().requestRefresh();
		ReaderMIDlet.getInstance().onForegroundChanged(true);
	}
}
