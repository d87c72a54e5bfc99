/*
 * A tappable list row that draws a title and a bottom divider, and on a tap asks ReaderMIDlet to
 * open its URL.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class LinkItem extends BaseElement implements GestureHandler {
    String title;
    String url;

    public LinkItem(BookshelfCanvas parent, int width, String title, String url) {
		// The height is the label font height plus 12 pixels of padding, so a 20-pixel font gives
		// a 32-pixel row.
		super(width, Theme.getInstance().labelFont.getHeight() + 12);
		this.title = title;
		this.url = url;
	}
    
    public void paint(Graphics g) {
        super.paint(g);
        
        int width = bounds.width;
        int height = bounds.height;
        
        Theme t = Theme.getInstance();
        Font font = t.labelFont;
        
        // paint title
        g.setColor(t.textColor);
        g.setFont(font);
        // Subtracting the font height from the row height and halving it centres the text
        // vertically; with a 32-pixel row and a 20-pixel font the top is y = 6.
        g.drawString(title, t.itemPadding, (height - font.getHeight())/2, Graphics.TOP | Graphics.LEFT);
        
        // paint divider
        g.setColor(t.dividerColor);
        g.drawLine(0, height-1, width, height-1);
        
    }

	public boolean handleGesture(int eventType, int eventValue,
			GestureEvent gestureEvent) {
		// A null or empty URL does nothing, but the tap is still reported as handled by returning
		// true.
		if(url != null && !url.equalsIgnoreCase(""))
		{
			ReaderMIDlet.getInstance().setPendingUrl(true, url);
			ReaderMIDlet.getInstance().onForegroundChanged(true);
		}
		return true;
	}

	public int getGestureMask() {
		return GestureInteractiveZone.GESTURE_TAP;
	}
}
