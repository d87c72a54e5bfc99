/*
 * List item titled Offline with empty body text; drawing and refresh are inherited from
 * ImageTextItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class OfflineNotice extends ImageTextItem
{
    public OfflineNotice(BookshelfCanvas screen, int width, int height)
    {
        super(screen, width, height);
        title = "Offline";
        text = "";
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
    }

    public final void refresh()
    {
        super.refresh();
    }
}
