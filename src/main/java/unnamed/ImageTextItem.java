/*
 * Abstract list cell that paints an icon, a title and word-wrapped body text, mirroring the layout
 * for right-to-left locales. Subclasses fill title and text; paint reads the theme metrics on
 * every call, and refresh clears the strings and icon before the base refresh.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class ImageTextItem extends BaseElement {
    
    protected String title;
    protected String text;
    private Image icon;
    
    public ImageTextItem (BookshelfCanvas parent,int sw,int cellH) {
        super(sw, cellH);
        setColor(Theme.getInstance().backgroundColor);
    }
    
    public void paint (Graphics g) {
        super.paint(g);
        final boolean isRight = LocaleState.getInstance().isRtl();
        final int sw = super.bounds.width;
        final Theme theme = Theme.getInstance();
        final int pad   = theme.horizontalPadding;
        final int icons  = theme.itemIconSize;
        final Font titleFont = theme.labelFont;
        final Font textFont  = theme.bodyFont;
        final int titleColor = theme.titleColor;
        final ScreenImages ic = ScreenImages.getInstance();
        // The icon is fetched from the shared image cache on every paint, so clearing it in
        // refresh does not affect the next paint.
        icon = ic.getImageById(1);
        if (isRight)     // right alignment
            g.drawImage(icon, sw - pad, pad, Graphics.TOP | Graphics.RIGHT);
        else             // left alignment
            g.drawImage(icon,  pad, pad, Graphics.TOP | Graphics.LEFT);
        
        g.setColor(titleColor);
        g.setFont(titleFont);
        if (isRight) {
            // In RTL the title's right edge sits two paddings plus the icon's real width in from
            // the right; the LTR branch offsets by the theme icon size instead.
            g.drawString(title, sw - icon.getWidth() - pad*2, pad,  Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(title, icons + pad*2, pad, Graphics.TOP | Graphics.LEFT);
        }
        final int textHeight = textFont.getHeight();
        g.setFont(textFont);
        // The wrap width leaves room for the icon and two paddings, e.g. 240 - 32 - 2*4 = 200
        // pixels.
        int maxWidth = sw - icons - pad*2;
        String[] lines = UiUtils.wrapText(text, textFont, maxWidth, 0);
        // Body lines start one padding below the title row and move down by the body font height
        // each.
        int y = pad*2 + titleFont.getHeight();  // start under the title
        for (int i = 0; i < lines.length; i++) {
            if (isRight)
                g.drawString(lines[i],  sw - icons - pad*2, y, Graphics.TOP | Graphics.RIGHT);
            else
                g.drawString(lines[i], icons + pad*2, y, Graphics.TOP | Graphics.LEFT);
            y += textHeight;
        }
    }
    
    public void refresh () {
        title = null;
        text = null;
        icon = null;
        super.refresh();
    }
}
