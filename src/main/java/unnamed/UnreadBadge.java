/*
 * Tappable bar telling how many new items wait to be shown. The constructor shows a count of 1,
 * but each paint reads the size of the screen's pending items, so the text is current whenever it
 * is drawn. In RTL locales the number is placed after the label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnreadBadge extends GestureView
{
    private final BookshelfCanvas screen;
    private int count;
    private String label;

    public UnreadBadge(BookshelfCanvas screen, int width, ViewListener listener, StyleConfig viewConfig)
    {
        super(listener, viewConfig);
        this.screen = screen;
        count = 1;
        label = "new, tap to show";
        setSize(width - 14, 10 + ScreenImages.getInstance().getImageById(5).getHeight());
        setPadding(2, 0, 2, 0);
        resetTextColor(-1);
        setText(count + " " + label);
    }

    public final void paint(Graphics g)
    {
        count = BookshelfCanvas.getPendingItems(screen).size();
        if(LocaleState.getInstance().isRtl())
            setText(label + " " + count);
        else
            setText(count + " " + label);
        super.paint(g);
    }
}
