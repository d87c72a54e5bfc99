package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * "View" button. Height is the line font height plus 6. Example: a 16 px font gives 22.
 */
final class ViewItem extends GestureView {

    private String label;

    public ViewItem(TrendingFeedsForm paramFeedListScreen, int paramInt, ViewListener listener, StyleConfig style) {
        super(listener, style);
        ViewItem me = this;
        me.label = "View";
        Theme theme = Theme.getInstance();
        int height = theme.titleFont.getHeight();
        int boundHeight = height + 5 + 1;
        setSize(paramInt, boundHeight);
        resetTextColor(-1);
        Theme theme2 = Theme.getInstance();
        setFont(theme2.titleFont);
        setText(label);
    }

    public final void paint(Graphics paramGraphics) {
        ViewItem me = this;
        // The label is reset on every paint.
        me.label = "View";
        setText(me.label);
        super.paint(paramGraphics);
    }
}
