/*
 * Holds fonts, colours and sizes read from ConfigTable by numeric key, shared through a singleton
 * created on first use, and derives row heights from the title font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Theme {

    public static Theme instance;

    Font titleFont;
    Font bodyFont;
    Font captionFont;
    Font labelFont;
    Font summaryFont;

    int titleColor;
    int itemPadding;
    int smallPadding;
    int backgroundColor;
    int cellPadding;
    int dividerColor;
    int horizontalPadding;
    int textColor;
    int subtitleColor;
    int metaColor;
    int thumbSize;

    public int highlightColor;
    public int errorColor;
    int titleGap;
    int contentGap;
    int topMargin;
    int bottomMargin;
    int itemIconSize;
    int iconGap;
    int itemSpacing;
    int thumbnailWidth;
    int thumbnailHeight;
    int viewWidth;
    int scale;

    /**
     * Created on the first call; every value is read only in the constructor, so later changes to
     * the table are not seen.
     */
    public static Theme getInstance() {
        if (instance == null) {
            instance = new Theme();
        }
        return instance;
    }

    public Theme() {
        // Fonts come through getFont and every other value through getInt, and each key is read
        // once.
        ResourceTable table = ConfigTable.getInstance();
        titleFont = table.getFont(67108864);
        bodyFont = table.getFont(67108865);
        captionFont = table.getFont(67108866);
        labelFont = table.getFont(67108867);
        summaryFont = table.getFont(67108868);

        smallPadding = table.getInt(16777218);
        titleColor = table.getInt(16777219);
        itemPadding = table.getInt(16777220);
        dividerColor = table.getInt(16777221);
        backgroundColor = table.getInt(16777222);
        cellPadding = table.getInt(16777223);
        textColor = table.getInt(16777224);
        subtitleColor = table.getInt(16777225);
        metaColor = table.getInt(16777226);
        thumbSize = table.getInt(16777227);
        horizontalPadding = table.getInt(16777228);
        highlightColor = table.getInt(16777229);
        errorColor = table.getInt(16777230);
        titleGap = table.getInt(16777231);
        contentGap = table.getInt(16777232);
        itemSpacing = table.getInt(16777233);
        topMargin = table.getInt(16777234);
        bottomMargin = table.getInt(16777217);
        itemIconSize = table.getInt(16777216);
        iconGap = table.getInt(16777235);
        thumbnailWidth = table.getInt(16777236);
        thumbnailHeight = table.getInt(16777237);
        viewWidth = table.getInt(16777238);
        scale = table.getInt(16777239);
    }

    /**
     * All three height getters return the same value, the title font height plus 21, so a 24-pixel
     * font gives 45. CategoryFeedsForm sizes rows with getItemHeight, and CategorySubscribeButton
     * uses getTitleRowHeight.
     */
    public final int getRowHeight() {
        return titleFont.getHeight() + 20 + 1;
    }

    public final int getItemHeight() {
        return titleFont.getHeight() + 20 + 1;
    }

    public final int getTitleRowHeight() {
        return titleFont.getHeight() + 20 + 1;
    }
}
