/*
 * A button that always shows "View", with the given width and a height of the title font plus 6
 * pixels (a 20-pixel font gives 26); paint resets the label before each draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ViewItem extends GestureView {

    private String label;

    public ViewItem(TrendingFeedsForm screen, int width, ViewListener listener, StyleConfig style) {
        super(listener, style);
        label = "View";
        Theme theme = Theme.getInstance();
        int height = theme.titleFont.getHeight();
        int boundHeight = height + 5 + 1;
        setSize(width, boundHeight);
        resetTextColor(-1);
        setFont(theme.titleFont);
        setText(label);
    }

    public final void paint(Graphics paramGraphics) {
        label = "View";
        setText(label);
        super.paint(paramGraphics);
    }
}
