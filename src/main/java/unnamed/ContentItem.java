/*
 * An ImageTextItem whose constructor, paint and refresh all pass straight to the superclass
 * without change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ContentItem extends ImageTextItem {
    
    public ContentItem(BookshelfCanvas parent, int width, int height) {
        super(parent, width, height);
    }
    
    public void paint(Graphics g) {
		super.paint(g);
	}
    
    public void refresh() {
		super.refresh();
    }
}
