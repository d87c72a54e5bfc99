package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A style configuration for an element.
 */
public final class StyleConfig {

    // --- The font to use as the default.
    public Font font = Font.getDefaultFont();

    // --- The text color for the normal state.
    public int itemColor = -1;

    // --- The text color for the focused state.
    public int color = itemColor;

    // --- The alignment used for rendering the label of this element.
    public int alignment = Graphics.HCENTER | Graphics.VCENTER;

    // --- The default rendering image for this element.
    public Image normalImage = null;

    // --- The default rendering image for the focussed version of this
    // element.
    public Image focusImage = null;

    // --- The default pressed version of this image.
    public Image pressImage = null;

    // --- Whether to use NinePatchElement items instead of ImageWidget items.
    public boolean ninePatch = false;

    // --- The gap for any items.
    public int gap = 0;

    // --- The default width to use if none is specified.
    public int itemWidth = 70;

    // --- The default height to use if none is specified.
    public int itemHeight = 30;

}

// End of StyleConfig.java file
