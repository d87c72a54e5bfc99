package unnamed;

/**
 * Repaints the search screen every half second while it is ready.
 */
final class SearchRepaintThread extends Thread {
	private final SearchForm screen;
	SearchRepaintThread(SearchForm screen) {
		this.screen = screen;
	}
	public void run() {
		// Ends once refresh clears ready, after at most one more repaint.
		while (SearchForm.isReady(screen)) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {}
			screen.notifyChanged();
		}
	}

}
