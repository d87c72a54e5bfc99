/*
 * An ImageTextItem preset with a fixed welcome title and a subscribe hint; painting and refreshing
 * are left entirely to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class WelcomeItem extends ImageTextItem {
	public WelcomeItem(BookshelfCanvas parent, int width, int height) {
		super(parent, width, height);
		title = "Welcome!";
		text = "Go to Options -> Directory to subscribe to your favorite news sites";
	}

	public void paint(Graphics g) {
		super.paint(g);
	}

	public void refresh() {
		super.refresh();
	}
}
