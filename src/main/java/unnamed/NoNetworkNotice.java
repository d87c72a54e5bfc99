/*
 * List item shown when there is no network connection, telling the user how to go online; drawing
 * and refresh are inherited.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class NoNetworkNotice extends ImageTextItem
{
    public NoNetworkNotice(BookshelfCanvas screen, int width, int height)
    {
        super(screen, width, height);
        title = "No network connection";
        text = "Select Options -> Go Online";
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
