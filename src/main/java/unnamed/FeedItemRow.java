/*
 * Builds one row for a FeedSource: a header with an icon, a wrapped title and a subscribed marker,
 * plus a subscribe button below the header while the row is expanded. The header sits in an
 * ItemList that setExpanded rebuilds on each toggle, and the row's height follows that list, which
 * is why the owning screen measures the height around toggleExpanded. onAction, the button's
 * action listener, subscribes or unsubscribes through ReaderService, flips the flags and asks the
 * owner to toggle its recorded selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FeedItemRow extends WidgetContainer implements ActionListener {

    private FeedSource feed;
    private ItemList itemLayout;
    private WidgetContainer background;
    private TextElement titleLabel;
    private ImageWidget thumbnail;
    /**
     * Marker image at the far end of the header; paint shows it only while subscribed.
     */
    private ImageWidget divider;
    private CategorySubscribeButton subscribeButton;
    /**
     * Set from FeedManager in the constructor and flipped by onAction; paint reads it.
     */
    private boolean subscribed;
    private boolean expanded;
    /**
     * Content width, with horizontal padding taken off both sides.
     */
    private int width;
    private int height;
    private int padding;
    /**
     * Filled from the theme's itemSpacing and topMargin respectively; both margins are added to
     * the row height in setExpanded.
     */
    private int topMargin;
    private int bottomMargin;
    private Theme theme;
    private final CategoryFeedsForm owner;

    public FeedItemRow(CategoryFeedsForm screen, int width, int height, FeedSource feedItem) {
        this.owner = screen;
        subscribed = false;
        expanded = false;
        theme = Theme.getInstance();
        topMargin = Theme.getInstance().itemSpacing;
        bottomMargin = Theme.getInstance().topMargin;
        feed = feedItem;
        padding = theme.horizontalPadding;
        // For a screen 240 wide with padding 8, the content width is 224.
        this.width = width - (padding << 1);
        this.height = height;
        setColor(theme.backgroundColor);
        background = new WidgetContainer();
        boolean rtl = LocaleState.getInstance().isRtl();
        thumbnail = new ImageWidget();
        int thumbSize = theme.thumbSize;
        thumbnail.setSize(thumbSize, thumbSize);
        thumbnail.setVisible(true);
        String iconName = null;
        if (feed != null) {
            // The feed's data string serves as the image cache key and, when the image is not
            // cached, as Base64 image bytes.
            iconName = feed.data;
        }
        // An empty name or "feed16" falls back to the built-in image with id 2.
        if (iconName != null && !iconName.equalsIgnoreCase("") && !iconName.equalsIgnoreCase("feed16")) {
            Image img = ScreenImages.getInstance().getImageByName(iconName);
            // Decoded images are cached under the same string, so later rows with the same icon
            // reuse them.
            if (img == null) {
                byte[] data = Codec.decodeBase64(iconName);
                img = Image.createImage(data, 0, data.length);
                ScreenImages.getInstance().putImage(iconName, img);
            }
            thumbnail.setImage(img);
            thumbnail.setColor(-1);
        } else {
            Image defaultIcon = ScreenImages.getInstance().getImageById(2);
            thumbnail.setImage(defaultIcon);
        }
        divider = new ImageWidget();
        divider.setSize(thumbSize, thumbSize);
        divider.setImage(ScreenImages.getInstance().getImageById(11));
        divider.setVisible(false);
        // Title width leaves room for the icon, the marker and four paddings: 224 − 32 − 32 − 32 =
        // 128 with an icon size of 32 and padding of 8.
        int textWidth = this.width - thumbnail.bounds.width - divider.bounds.width - (padding << 2);
        if (rtl) {
            titleLabel = new TextElement(theme.titleColor, theme.titleFont, feedItem.title, textWidth, 24);
            titleLabel.setSize(textWidth, titleLabel.bounds.height);
        } else {
            titleLabel = new TextElement(theme.titleColor, theme.titleFont, feedItem.title, textWidth, 20);
        }
        titleLabel.setVisible(true);
        // Header height is the taller of title and icon, plus padding above and below; a title of
        // 40 and an icon of 32 with padding 8 give 56.
        int itemHeight = (titleLabel.bounds.height > thumbnail.bounds.height ? titleLabel.bounds.height : thumbnail.bounds.height) + 2 * padding;
        background.setSize(this.width, itemHeight);
        background.setVisible(true);
        // Right-to-left layout mirrors the header: the icon goes at the right, the marker at the
        // left, and the title starts just past the marker's space.
        if (rtl) {
            thumbnail.setPosition(this.width - thumbnail.bounds.width - padding, (itemHeight - thumbnail.bounds.height) / 2);
        } else {
            thumbnail.setPosition(padding, (itemHeight - thumbnail.bounds.height) / 2);
        }
        background.addChild(thumbnail);
        if (rtl) {
            titleLabel.setPosition(divider.bounds.width + (padding << 1), (itemHeight - titleLabel.bounds.height) / 2);
        } else {
            titleLabel.setPosition(thumbnail.bounds.width + (padding << 1), (itemHeight - titleLabel.bounds.height) / 2);
        }
        background.addChild(titleLabel);
        if (rtl) {
            divider.setPosition(padding, (itemHeight - divider.bounds.height) / 2);
        } else {
            divider.setPosition(this.width - divider.bounds.width - padding, (itemHeight - divider.bounds.height) / 2);
        }
        background.addChild(divider);
        itemLayout = new ItemList(1);
        itemLayout.setSize(this.width, this.height);
        itemLayout.setVisible(true);
        // Counts as subscribed if FeedManager holds a message for the feed or has it enabled.
        subscribed = FeedManager.getInstance().hasMessage(feed.id) || FeedManager.getInstance().isFeedEnabled(feed.id);
        int buttonWidth = this.width;
        boolean isSubscribed = subscribed;
        Image normalImage = ScreenImages.getInstance().getImageById(3);
        Image focusImage = ScreenImages.getInstance().getImageById(4);
        Image normalImg = normalImage;
        // The button draws two built-in images as nine-patch backgrounds and takes its item size
        // from the normal image.
        StyleConfig style = new StyleConfig();
        style.normalImage = normalImg;
        style.focusImage = focusImage;
        style.ninePatch = true;
        style.itemWidth = normalImg.getWidth();
        style.itemHeight = normalImg.getHeight();
        // The screen is the button's view listener, while this row is set as its action listener
        // and so receives onAction.
        subscribeButton = new CategorySubscribeButton(screen, buttonWidth, isSubscribed, screen, style);
        subscribeButton.setVisible(true);
        subscribeButton.actionListener = this;
        itemLayout.setPosition(0, topMargin);
        addChild(itemLayout);
        // Width is set with zero height; the setExpanded call right after gives the real collapsed
        // height.
        setSize(this.width, 0);
        setExpanded(false);
    }

    public final void toggleExpanded() {
        setExpanded(!expanded);
    }

    /**
     * Each call puts a fresh ItemList at the old one's position. The header is added in both
     * states, and the button is inserted at position 1 only when expanded. Row height is the list
     * height plus both margins, so a list of 56 with margins of 4 and 6 gives 66.
     */
    private void setExpanded(boolean expand) {
        expanded = expand;
        int x = itemLayout.bounds.x;
        int y = itemLayout.bounds.y;
        removeChild(itemLayout);
        itemLayout = null;
        itemLayout = new ItemList(1);
        itemLayout.setSize(width, height);
        itemLayout.setVisible(true);
        itemLayout.setPosition(x, y);
        if (expand) {
            itemLayout.addChild(background);
            itemLayout.insertItem(subscribeButton, 1);
        } else {
            itemLayout.addChild(background);
        }
        addChild(itemLayout);
        setSize(width, itemLayout.bounds.height + bottomMargin + topMargin);
    }

    public final void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public final void paint(Graphics g) {
        // Marker visibility is taken from subscribed at each paint, so it follows onAction.
        divider.setVisible(subscribed);
        super.paint(g);
        // The bottom line is drawn one pixel inside the row; a row 66 high gets its line at y =
        // 65.
        int y = bounds.height - 1;
        g.setColor(theme.dividerColor);
        g.drawLine(0, y, bounds.width, y);
    }

    /**
     * Clears images and child references after the base refresh; the button is refreshed, but its
     * reference is kept.
     */
    public final void refresh() {
        super.refresh();
        feed = null;
        if (thumbnail != null) {
            thumbnail.setImage((Image) null);
            thumbnail = null;
        }
        if (divider != null) {
            divider.setImage((Image) null);
            divider = null;
        }
        if (subscribeButton != null) {
            subscribeButton.refresh();
        }
        itemLayout = null;
        background = null;
        titleLabel = null;
    }

    public final void onAction(GestureView item) {
        // The button's current state chooses between removing and adding.
        boolean wasSubscribed = ((CategorySubscribeButton) item).subscribed;
        // The timestamp for the feed's code is reset to -1 in both branches.
        FeedManager.getInstance().setTimestamp(feed.code, -1L);
        if (wasSubscribed) {
            // Service errors are swallowed; the button and row flags are flipped whether or not
            // the call succeeded.
            try {
                ReaderService.getInstance().unsubscribeSource(feed.id);
                FeedManager.getInstance().removeNamedValueIfMatch(feed.code, feed.id);
            } catch (MbException e) {
                // ignored
            }
            ((CategorySubscribeButton) item).setSubscribed(false);
            subscribed = false;
            // Passing the recorded selection back to selectItem toggles that expanded row closed
            // and leaves nothing selected.
            CategoryFeedsForm.selectItem(owner, CategoryFeedsForm.getSelectedIndex(owner), CategoryFeedsForm.getSelectedItem(owner));
            onHide();
            // The base setVisible is called directly after onHide, so the row is made visible
            // again.
            super.setVisible(true);
            ((CategorySubscribeButton) item).onHide();
        } else {
            try {
                ReaderService.getInstance().subscribeSource(feed.id, true);
            } catch (MbException e) {
                // ignored
            }
            ((CategorySubscribeButton) item).setSubscribed(true);
            subscribed = true;
            CategoryFeedsForm.selectItem(owner, CategoryFeedsForm.getSelectedIndex(owner), CategoryFeedsForm.getSelectedItem(owner));
            onHide();
            super.setVisible(true);
            ((CategorySubscribeButton) item).onHide();
        }
        owner.notifyChanged();
    }

    /**
     * Read by CategoryFeedsForm after each toggle to decide whether to record the row as selected.
     */
    static boolean isExpanded(FeedItemRow item) {
        return item.expanded;
    }
}
