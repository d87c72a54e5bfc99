/*
 * Builds one collapsible row of the trending-feeds list. The header, held in rowLayout, shows a
 * subscribe icon, the feed title and a status icon, with their positions mirrored for
 * right-to-left locales. When the row is expanded, a second strip follows with a View button and a
 * Subscribe/Remove button. The constructor lays out the header once and ends with
 * setExpanded(false), which sets the collapsed height. TrendingFeedsForm flips the row with
 * toggleExpanded and reads isExpanded, and this row is the action listener of both buttons. After
 * refresh the child widgets are null, so the row must not be painted, toggled or used for actions
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FeedRowItem extends WidgetContainer implements ActionListener {

    /**
     * Starts true when FeedManager has a message for the feed or the feed is enabled. paint copies
     * it into the status icon's visibility, and onAction updates it after a subscribe or remove.
     */
    private boolean subscribedFlag;
    private boolean expanded;
    private FeedSource feed;
    private Theme theme;
    /**
     * Header widget holding the two icons and the title; it is built once and reused on every
     * setExpanded call.
     */
    private WidgetContainer rowLayout;
    /**
     * Replaced with a new list on each setExpanded call; it holds rowLayout, followed by actionBox
     * only while the row is expanded.
     */
    private ItemList headerBox;
    /**
     * Holds viewButton and the subscribe button; it is only shown once setExpanded(true) inserts
     * it into headerBox.
     */
    private ItemList actionBox;
    private TextElement titleText;
    private ImageWidget subscribeIcon;
    private ImageWidget statusIcon;
    private ViewItem viewButton;
    private int rowWidth;
    private int rowHeight;
    private int padding;
    /**
     * gapY is the headerBox's top offset and is also counted in the row height, together with
     * bottomGap below it.
     */
    private int gapY;
    private int bottomGap;
    private final TrendingFeedsForm screen;

    public FeedRowItem(TrendingFeedsForm screen, int width, int height, FeedSource feed) {
        this.screen = screen;
        this.subscribedFlag = false;
        this.expanded = false;
        this.feed = feed;
        this.subscribedFlag = FeedManager.getInstance().hasMessage(this.feed.id) || FeedManager.getInstance().isFeedEnabled(this.feed.id);
        this.theme = Theme.getInstance();
        this.padding = this.theme.horizontalPadding;
        this.gapY = Theme.getInstance().itemSpacing;
        this.bottomGap = Theme.getInstance().topMargin;
        // Leaves a padding on both sides, e.g. a width of 240 with padding 8 gives 224.
        this.rowWidth = width - this.padding * 2;
        // This fixed height is given to every headerBox that setExpanded creates.
        this.rowHeight = 50;

        setColor(this.theme.backgroundColor);

        this.rowLayout = new WidgetContainer();
        boolean rtl = LocaleState.getInstance().isRtl();
        int iconSize = this.theme.thumbSize;

        this.subscribeIcon = new ImageWidget();
        this.subscribeIcon.setImage(ScreenImages.getInstance().getImageById(2));
        this.subscribeIcon.setSize(iconSize, iconSize);
        this.subscribeIcon.setVisible(true);
        
        this.statusIcon = new ImageWidget();
        this.statusIcon.setSize(iconSize, iconSize);
        this.statusIcon.setImage(ScreenImages.getInstance().getImageById(11));
        // Starts hidden; paint sets its visibility from subscribedFlag before every draw.
        this.statusIcon.setVisible(false);

        // Room left for the title after both icons and four paddings, e.g. rowWidth 224 with
        // 24-pixel icons and padding 8 gives 224 - 48 - 32 = 144.
        int titleWidth = this.rowWidth - subscribeIcon.bounds.width - statusIcon.bounds.width - this.padding * 4;

        if (rtl) {
            this.titleText = new TextElement(this.theme.titleColor, this.theme.titleFont, feed.title, titleWidth, Graphics.RIGHT | Graphics.TOP);
            // Only the right-aligned title is set to the full titleWidth, so its text ends at the
            // right edge of that box; the left-aligned title keeps the bounds its constructor set.
            titleText.setSize(titleWidth, this.titleText.bounds.height);
        } else {
            this.titleText = new TextElement(this.theme.titleColor, this.theme.titleFont, feed.title, titleWidth, Graphics.LEFT | Graphics.TOP);
        }
        this.titleText.setVisible(true);

        // Taller of title and subscribe icon plus padding above and below, e.g. a title 20 high,
        // icon 24 and padding 8 give 40, and the icon is then centred at (40 - 24) / 2 = 8.
        int contentHeight = (this.titleText.bounds.height > this.subscribeIcon.bounds.height ? this.titleText.bounds.height : this.subscribeIcon.bounds.height) + 2 * this.padding;

        this.rowLayout.setSize(this.rowWidth, contentHeight);
        this.rowLayout.setVisible(true);

        if (rtl) {
            this.subscribeIcon.setPosition(this.rowWidth - this.subscribeIcon.bounds.width - this.padding, (contentHeight - this.subscribeIcon.bounds.height) / 2);
        } else {
            this.subscribeIcon.setPosition(this.padding, (contentHeight - this.subscribeIcon.bounds.height) / 2);
        }
        this.rowLayout.addChild(this.subscribeIcon);

        if (rtl) {
            // The title always follows whichever icon sits at the left (the status icon in
            // right-to-left, the subscribe icon otherwise), with a gap of two paddings.
            this.titleText.setPosition(this.statusIcon.bounds.width + 2 * this.padding, (contentHeight - this.titleText.bounds.height) / 2);
        } else {
            this.titleText.setPosition(this.subscribeIcon.bounds.width + 2 * this.padding, (contentHeight - this.titleText.bounds.height) / 2);
        }
        this.rowLayout.addChild(this.titleText);

        if (rtl) {
            this.statusIcon.setPosition(this.padding, (contentHeight - this.statusIcon.bounds.height) / 2);
        } else {
            this.statusIcon.setPosition(this.rowWidth - this.statusIcon.bounds.width - this.padding, (contentHeight - this.statusIcon.bounds.height) / 2);
        }
        this.rowLayout.addChild(this.statusIcon);

        // This first list is only a holder for its position: setExpanded reads its x and y and
        // then replaces it.
        this.headerBox = new ItemList(1);
        this.headerBox.setSize(this.rowWidth, this.rowHeight);
        this.headerBox.setVisible(true);
        this.actionBox = new ItemList(2);
        int spacing = this.theme.viewWidth;

        Image normalImage = ScreenImages.getInstance().getImageById(3);
        Image focusImage = ScreenImages.getInstance().getImageById(4);
        StyleConfig style = new StyleConfig();
        style.normalImage = normalImage;
        style.focusImage = focusImage;
        style.ninePatch = true;
        // The button's size comes from the normal image, so the image from getImageById(3) must
        // not be null.
        style.itemWidth = normalImage.getWidth();
        style.itemHeight = normalImage.getHeight();
        this.viewButton = new ViewItem(this.screen, spacing, this.screen, style);
        // The shifts give twice and four times the padding.
        this.viewButton.setPadding(this.padding, this.padding << 1, this.padding, this.padding << 2);
        this.viewButton.setVisible(true);
        this.viewButton.actionListener = this;
        this.actionBox.addChild(this.viewButton);
        // The button receives rowWidth and takes its own width from that value; its first label
        // follows subscribedFlag.
        SubscribeItem subscribeButton = new SubscribeItem(this.screen, this.rowWidth, this.subscribedFlag, this.screen, style);
        subscribeButton.setVisible(true);
        subscribeButton.actionListener = this;
        this.actionBox.addChild(subscribeButton);

        this.actionBox.setVisible(true);
        // setExpanded copies this position into every replacement headerBox.
        this.headerBox.setPosition(0, this.gapY);
        addChild(this.headerBox);
        // Height stays 0 until setExpanded sizes the row. The row starts collapsed.
        setSize(this.rowWidth, 0);
        setExpanded(false);
    }

    /**
     * TrendingFeedsForm reads bounds.height before and after this call to shift the rows below by
     * the difference.
     */
    public final void toggleExpanded() {
        setExpanded(!this.expanded);
    }

    /**
     * Builds a new headerBox at the old position rather than editing the old one. The row height
     * becomes the height headerBox reports plus bottomGap and gapY, e.g. 50 + 4 + 6 = 60.
     */
    private void setExpanded(boolean expand) {
        this.expanded = expand;
        int x = headerBox.bounds.x;
        int y = headerBox.bounds.y;
        removeChild(headerBox);
        headerBox = null;
        headerBox = new ItemList(1);
        headerBox.setSize(rowWidth, rowHeight);
        headerBox.setVisible(true);
        headerBox.setPosition(x, y);

        if (expand) {
            headerBox.addChild(rowLayout);
            // Index 1 places the button strip directly after the header.
            headerBox.insertItem(actionBox, 1);
        } else {
            headerBox.addChild(rowLayout);
        }
        addChild(headerBox);
        setSize(rowWidth, headerBox.bounds.height + bottomGap + gapY);
    }

    public final void setVisible(boolean paramBoolean) {
        super.setVisible(paramBoolean);
    }

    /**
     * Status visibility is synced before the children draw, and the one-pixel divider on the
     * bottom row is drawn after them so it stays on top.
     */
    public final void paint(Graphics paramGraphics) {
        this.statusIcon.setVisible(this.subscribedFlag);
        super.paint(paramGraphics);
        int separatorY = bounds.height - 1;
        paramGraphics.setColor(this.theme.dividerColor);
        paramGraphics.drawLine(0, separatorY, bounds.width, separatorY);
    }

    /**
     * Drops the feed, the icon images and the containers; viewButton is refreshed before its
     * container reference is cleared.
     */
    public final void refresh() {
        super.refresh();
        this.feed = null;

        if (this.statusIcon != null) {
            this.statusIcon.setImage((Image) null);
            this.statusIcon = null;
        }

        if (this.subscribeIcon != null) {
            this.subscribeIcon.setImage((Image) null);
            this.subscribeIcon = null;
        }

        if (this.viewButton != null) {
            this.viewButton.refresh();
        }

        this.headerBox = null;
        this.actionBox = null;
        this.rowLayout = null;
    }

    /**
     * Subscribe toggling flips the local state even when the service call fails with
     * MbException. Re-selecting the current selection then collapses the expanded row.
     */
    public final void onAction(GestureView view) {
        if (view instanceof SubscribeItem) {
            SubscribeItem subItem = (SubscribeItem) view;

            if (subItem.subscribed) {
                try {
                    ReaderService.getInstance().unsubscribeSource(this.feed.id);
                } catch (MbException e) {
                }
                subItem.setSubscribed(false);
                this.subscribedFlag = false;
                // The screen's own stored index and row are passed back so selectRow toggles that
                // selected row.
                TrendingFeedsForm.selectRowOf(this.screen, TrendingFeedsForm.getSelectedIndex(this.screen), TrendingFeedsForm.getSelectedRow(this.screen));
                onHide();
                super.setVisible(true);
                subItem.onHide();

            } else {
                try {
                    ReaderService.getInstance().subscribeSource(this.feed.id, true);
                } catch (MbException e1) {
                }
                subItem.setSubscribed(true);
                this.subscribedFlag = true;
                TrendingFeedsForm.selectRowOf(this.screen, TrendingFeedsForm.getSelectedIndex(this.screen), TrendingFeedsForm.getSelectedRow(this.screen));
                onHide();
                super.setVisible(true);
                subItem.onHide();
            }

        } else if (view instanceof ViewItem) {
            // The wait note is shown before the feed is loaded.
            TrendingFeedsForm.getFeedSource(this.screen).showProgress();
            // Uses feed.id, so the row must not have been refreshed before the button is pressed.
            ReaderService.getInstance().fetchTrendingItems(this.feed.id);
        }
        // The screen is told of the change after either button, and also for any other view.
        this.screen.notifyChanged();
    }

    /**
     * Static accessor: the result depends only on the row argument, not on the instance used to
     * call it.
     */
    static boolean isExpanded(FeedRowItem row) {
        return row.expanded;
    }
}
