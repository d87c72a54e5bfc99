package unnamed;

/**
 * Calls hideHint on its own thread. The display must be a BookshelfCanvas.
 */
final class PlaybackThread extends Thread {
	private final PlayerScreen screen;

	PlaybackThread(PlayerScreen screen) {
		this.screen = screen;
	}

    public final void run() {
    	((BookshelfCanvas) PlayerScreen.getDisplay(screen)).hideHint();
    }
}
