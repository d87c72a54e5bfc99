package unnamed;

//Thread for reconnecting the service.
/* package */final class ReconnectThread extends Thread {
	
	/** Constructor */
	/* package */ReconnectThread(final BrowserScreen window) {
	}

	/** {@inheritDoc}*/
	public final void run() {				
		// The service reconnects off the UI thread; the window argument is unused.
		ReaderService.getInstance().reconnect();			
	}
}
