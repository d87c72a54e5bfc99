/*
 * Text label for an article description that draws itself through paintClipped instead of the
 * normal paint. The page argument is not kept.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class DescriptionLabel extends TextElement
{
    public DescriptionLabel(ArticlePage page, int lineHeight, Font font, String text, int width, int align)
    {
        super(lineHeight, font, text, width, align);
    }

    public final void paint(Graphics g)
    {
        super.paintClipped(g);
    }
}
