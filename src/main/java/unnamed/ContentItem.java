package unnamed;

import javax.microedition.lcdui.Graphics;

final class ContentItem extends ImageTextItem {
    
    public void paint(Graphics g) {
		super.paint(g);
	}
    
    public void refresh() {
		super.refresh();
    }
}
