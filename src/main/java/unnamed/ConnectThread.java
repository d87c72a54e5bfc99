package unnamed;

//Thread for reconnecting the service.
/* package */final class ConnectThread extends Thread {
	
	/** Constructor */
	/* package */ConnectThread(final BrowserScreen window) {
	}

	/** {@inheritDoc}*/
	public final void run() {
		// The reconnect runs off the UI thread; the window argument is not kept.
		ReaderService.getInstance().reconnect();
	}
}
