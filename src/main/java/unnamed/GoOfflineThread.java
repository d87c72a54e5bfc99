/*
 * Shuts the reader service down on a thread of its own; the window argument is not kept.
 */
package unnamed;

/* package */final class GoOfflineThread extends Thread {
	
	/** Constructor */
	/* package */GoOfflineThread(final BrowserScreen window) {
	}

	/** {@inheritDoc}*/
	public final void run() {				
		ReaderService.getInstance().shutdown();			
	}
}
