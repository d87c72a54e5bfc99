package unnamed;

/**
 * Calls hideHint on its own thread. The display must be a BookshelfCanvas.
 */
final class HintHideThread extends Thread {
	private final PlayerScreen screen;

	HintHideThread(PlayerScreen screen) {
		this.screen = screen;
	}

    public final void run() {
    	((BookshelfCanvas) PlayerScreen.getDisplay(screen)).hideHint();
    }
}
