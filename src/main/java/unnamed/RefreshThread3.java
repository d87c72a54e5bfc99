package unnamed;

/* package */final class RefreshThread3 extends Thread {
	
	/** Constructor */
	/* package */RefreshThread3(final BrowserScreen window) {
	}

	/** {@inheritDoc}*/
	public final void run() {				
		// The service is shut down off the UI thread; the window argument is unused.
		ReaderService.getInstance().shutdown();			
	}
}
