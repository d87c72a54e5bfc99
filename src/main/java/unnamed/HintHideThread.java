/*
 * Thread that hides the hint on a PlayerPanel's display, cast to BookshelfCanvas.
 */
package unnamed;

final class HintHideThread extends Thread {
	private final PlayerPanel screen;

	HintHideThread(PlayerPanel screen) {
		this.screen = screen;
	}

    public final void run() {
    	((BookshelfCanvas) PlayerPanel.getDisplay(screen)).hideHint();
    }
}
