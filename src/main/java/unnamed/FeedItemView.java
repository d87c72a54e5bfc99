/*
 * Builds one collapsible list entry for a feed item: a title block that can hold a thumbnail, a
 * date, a description, action buttons, and a row with an icon, the feed title and a view count.
 * The constructor creates every part, and rebuildLayout then places the needed parts in a fresh
 * vertical ItemList. Collapsed, the list holds the title group and the views row; expanded, it
 * holds the content group, date, description, buttons and views row. fetchThumbnail queues a
 * download, and onComplete later adds the scaled image, rebuilds the title groups and moves later
 * entries by the change in height. refresh detaches the view from that download and drops its
 * references.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FeedItemView extends WidgetContainer implements LinkListener, TaskListener {
    private final ChannelListScreen owner;
    private FeedItem item;
    private Theme theme;
    /**
     * rebuildLayout replaces this with a new instance each time, so no other code should hold on
     * to it.
     */
    private ItemList layout;
    /**
     * Holds the shortened title and is used when collapsed, while contentGroup holds the full
     * title and is used when expanded; only one of them is in the layout at a time.
     */
    private WidgetContainer titleGroup;
    private WidgetContainer contentGroup;
    private ThumbnailView thumbnail;
    private ThumbnailDownloadTask saveTask;
    private TextElement titleLabel;
    private TextElement summaryLabel;
    private TextElement subtitleLabel;
    private TextElement dateLabel;
    private TextElement authorLabel;
    private ImageWidget image2;
    private WidgetContainer viewsGroup;
    private TextElement viewsLabel;
    private BrowserLinkElement readMoreButton;
    private ListenButton listenButton;
    private ItemList buttonRow;
    /**
     * Holds the feed title after truncation to the free width of the views row.
     */
    private String dateText;
    private int padding;
    private int spacing;
    private int bottomMargin;
    private boolean expanded;
    /**
     * Content width, which is the given width minus padding on both sides; for example, 240 with
     * padding 8 gives 224.
     */
    private int width;
    private int height;
    /**
     * Set when the locale is right-to-left; labels are then right-aligned and the order of rows
     * and buttons is mirrored.
     */
    private boolean wideLayout;

    FeedItemView(ChannelListScreen owner, int width, int height, FeedItem item) {
        this.owner = owner;
        this.thumbnail = null;
        this.saveTask = null;
        this.listenButton = null;
        this.expanded = false;
        this.wideLayout = false;

        this.theme = Theme.getInstance();
        this.padding = this.theme.horizontalPadding;
        this.spacing = Theme.getInstance().contentGap;
        this.bottomMargin = Theme.getInstance().bottomMargin;
        this.wideLayout = LocaleState.getInstance().isRtl();

        this.width = width - 2 * this.padding;
        this.height = height;
        this.item = item;

        this.setColor(this.theme.backgroundColor);

        this.layout = new ItemList(1);
        this.layout.setSize(this.width, this.height);
        this.layout.setVisible(true);

        // No thumbnail exists yet, so titles get the full width here; onComplete runs this again
        // once an image arrives.
        this.layoutTitles();

        String dateStr = Codec.formatDate(this.item.getTimestamp());
        // In wideLayout the label is stretched to the full content width so that right alignment
        // reaches the right edge.
        if (this.wideLayout) {
            this.dateLabel = new TextElement(this.theme.metaColor, this.theme.bodyFont, dateStr, this.width, Graphics.TOP | Graphics.RIGHT);
            this.dateLabel.setSize(this.width, this.dateLabel.bounds.height);
        } else {
            this.dateLabel = new TextElement(this.theme.metaColor, this.theme.bodyFont, dateStr, this.width, Graphics.TOP | Graphics.LEFT);
        }
        this.dateLabel.setVisible(true);

        this.buttonRow = new ItemList(2);
        this.buttonRow.setVisible(true);

        this.readMoreButton = new BrowserLinkElement(this.theme.highlightColor, this.theme.captionFont, "Read more", this.width, Graphics.HCENTER | Graphics.VCENTER, this.item.getLink(), ReaderMIDlet.getInstance());
        this.readMoreButton.setVisible(true);
        this.readMoreButton.setListener(this);

        // With an audio link, the two buttons share the width in half; without one, Read more
        // takes all of it. Either way each button gets padding added above and below.
        if (this.item.getAudioUrl() != null) {
            this.listenButton = new ListenButton(this, this.item, this.theme);
            this.listenButton.setVisible(true);

            this.listenButton.setSize(this.width / 2, this.listenButton.bounds.height + (this.padding << 1));
            this.readMoreButton.setSize(this.width / 2, this.readMoreButton.bounds.height + (this.padding << 1));
        } else {
            this.readMoreButton.setSize(this.width, this.readMoreButton.bounds.height + (this.padding << 1));
        }

        // The button order mirrors: wideLayout puts Read more before Listen, and otherwise Listen
        // comes first.
        if (this.wideLayout) {
            if (this.listenButton != null) {
                this.buttonRow.addChild((Component) this.readMoreButton);
                this.buttonRow.addChild((Component) this.listenButton);
            } else {
                this.buttonRow.addChild((Component) this.readMoreButton);
            }
        } else {
            if (this.listenButton != null) {
                this.buttonRow.addChild((Component) this.listenButton);
            }
            this.buttonRow.addChild((Component) this.readMoreButton);
        }

        // From left to right the wideLayout row shows the views label, the feed title and then the
        // icon at the right edge; the other branch shows the icon, the title and the views label
        // inset from the right.
        if (this.wideLayout) {
            this.viewsGroup = new WidgetContainer();

            int imageSize = this.theme.thumbSize;
            this.image2 = new ImageWidget();
            this.image2.setSize(imageSize, imageSize);
            this.image2.setVisible(true);
            this.loadImage();

            String viewsText = "Views " + this.item.getViewCount();

            this.viewsLabel = new TextElement(this.theme.metaColor, this.theme.bodyFont, viewsText, this.width, Graphics.TOP | Graphics.RIGHT);
            this.viewsLabel.setVisible(true);

            // This is the width left for the feed title. For example, width 224, views label 60,
            // icon 16 and padding 8 give 224-60-16-16 = 132.
            int availableWidth = this.width - this.viewsLabel.bounds.width - imageSize - (this.padding << 1);

            String domainText = this.item.getFeedTitle();
            this.dateText = UiUtils.truncateText(domainText, this.theme.bodyFont, availableWidth);
            this.authorLabel = new TextElement(this.theme.metaColor, this.theme.bodyFont, this.dateText, this.width, Graphics.TOP | Graphics.RIGHT);
            this.authorLabel.setSize(availableWidth, this.authorLabel.bounds.height);
            this.authorLabel.setVisible(true);

            this.viewsGroup.setSize(this.width, imageSize + (this.padding << 1));
            this.viewsGroup.setVisible(true);

            // The row is imageSize plus two paddings tall, so centring the icon places it exactly
            // padding pixels from the top.
            this.image2.setPosition(this.width - this.image2.bounds.width, (this.viewsGroup.bounds.height - this.image2.bounds.height) / 2);
            this.viewsGroup.addChild(this.image2);

            this.authorLabel.setPosition(this.viewsLabel.bounds.width + this.padding, (this.viewsGroup.bounds.height - this.authorLabel.bounds.height) / 2);
            this.viewsGroup.addChild(this.authorLabel);
            this.viewsLabel.setPosition(0, (this.viewsGroup.bounds.height - this.authorLabel.bounds.height) / 2);
            this.viewsGroup.addChild(this.viewsLabel);
        } else {
            this.viewsGroup = new WidgetContainer();

            int imageSize = this.theme.thumbSize;
            this.image2 = new ImageWidget();
            this.image2.setSize(imageSize, imageSize);
            this.image2.setVisible(true);
            this.loadImage();

            String viewsText = this.item.getViewCount() + " Views";

            this.viewsLabel = new TextElement(this.theme.metaColor, this.theme.bodyFont, viewsText, this.width, Graphics.TOP | Graphics.LEFT);
            this.viewsLabel.setVisible(true);

            // This branch subtracts three paddings: 224-60-16-24 = 124 with the same numbers as
            // above.
            int availableWidth = this.width - this.viewsLabel.bounds.width - imageSize - (this.padding * 3);

            String domainText = this.item.getFeedTitle();
            this.dateText = UiUtils.truncateText(domainText, this.theme.bodyFont, availableWidth);
            this.authorLabel = new TextElement(this.theme.metaColor, this.theme.bodyFont, this.dateText, this.width, Graphics.TOP | Graphics.LEFT);
            this.authorLabel.setVisible(true);

            this.viewsGroup.setSize(this.width, imageSize + (this.padding << 1));
            this.viewsGroup.setVisible(true);

            this.image2.setPosition(0, (this.viewsGroup.bounds.height - this.image2.bounds.height) / 2);
            this.viewsGroup.addChild(this.image2);

            this.authorLabel.setPosition(imageSize + this.padding, (this.viewsGroup.bounds.height - this.authorLabel.bounds.height) / 2);
            this.viewsGroup.addChild(this.authorLabel);
            this.viewsLabel.setPosition(this.width - this.viewsLabel.bounds.width - this.padding, (this.viewsGroup.bounds.height - this.authorLabel.bounds.height) / 2);
            this.viewsGroup.addChild(this.viewsLabel);
        }

        // rebuildLayout reads this position back for the replacement list, so it must be set
        // before that call.
        this.layout.setPosition(this.padding, this.spacing);
        this.addChild(this.layout);
        // A height of 0 is temporary; rebuildLayout sets the real size right after.
        this.setSize(this.width, 0);

        this.rebuildLayout(this.expanded);
    }

    /**
     * Queues a download only when the screen is active, the item has an image path and no
     * thumbnail exists yet. The thumbnail stays null until onComplete, so each call made while a
     * download is pending queues another task. saveTask is kept so that refresh can unregister
     * from it.
     */
    public void fetchThumbnail() {
        if (ChannelListScreen.isActive(this.owner)) {
            if (this.item.getImagePath() != null) {
                if (this.thumbnail == null) {
                    String imageKey = this.item.getImageKey();
                    this.saveTask = new ThumbnailDownloadTask(this, imageKey, this.item.getImagePath());
                    this.saveTask.addListener(this);
                    TaskQueue.getInstance().enqueue(this.saveTask, false);
                }
            }
        }
    }

    /**
     * Wraps the title to the free width. Longer than two lines, the collapsed label keeps the
     * first line plus the second line cut to fit with "...", and summaryLabel shows the whole
     * title. Otherwise one label serves both groups. The thumbnail, if present, is added to both
     * groups, and rebuildLayout shows only one group at a time.
     */
    private void layoutTitles() {
        // With a thumbnail, the text width shrinks by the image and two paddings; for example, 224
        // - 50 - 16 = 158.
        int availWidth = this.thumbnail != null ? this.width - this.thumbnail.bounds.width - (2 * this.padding) : this.width;
        String[] lines = UiUtils.wrapText(this.item.getTitle(), this.theme.titleFont, availWidth, 0);
        int maxLines = lines.length;

        if (maxLines > 2) {
            String title = lines[0];
            String secondLine = lines[1];
            secondLine = UiUtils.truncateText(secondLine + "...", this.theme.titleFont, availWidth);
            title = title + " " + secondLine;
            if (this.wideLayout) {
                this.titleLabel = new TextElement(this.theme.titleColor, this.theme.titleFont, title, availWidth, Graphics.TOP | Graphics.RIGHT);
                this.titleLabel.setSize(availWidth, this.titleLabel.bounds.height);
                this.summaryLabel = new TextElement(this.theme.titleColor, this.theme.titleFont, this.item.getTitle(), availWidth, Graphics.TOP | Graphics.RIGHT);
                this.summaryLabel.setSize(availWidth, this.summaryLabel.bounds.height);
            } else {
                this.titleLabel = new TextElement(this.theme.titleColor, this.theme.titleFont, title, availWidth, Graphics.TOP | Graphics.LEFT);
                this.summaryLabel = new TextElement(this.theme.titleColor, this.theme.titleFont, this.item.getTitle(), availWidth, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (this.wideLayout) {
                this.titleLabel = new TextElement(this.theme.titleColor, this.theme.titleFont, this.item.getTitle(), availWidth, Graphics.TOP | Graphics.RIGHT);
                this.titleLabel.setSize(availWidth, this.titleLabel.bounds.height);
            } else {
                this.titleLabel = new TextElement(this.theme.titleColor, this.theme.titleFont, this.item.getTitle(), availWidth, Graphics.TOP | Graphics.LEFT);
            }
            this.summaryLabel = this.titleLabel;
        }

        this.titleGroup = new WidgetContainer();
        this.contentGroup = new WidgetContainer();
        // Each group is as tall as its label or the thumbnail plus two paddings, whichever is
        // larger; a 50-pixel thumbnail with padding 8 needs at least 66.
        int titleHeight = this.thumbnail != null ? (this.titleLabel.bounds.height > this.thumbnail.bounds.height + 2 * this.padding ? this.titleLabel.bounds.height : this.thumbnail.bounds.height + 2 * this.padding) : this.titleLabel.bounds.height;
        int summaryHeight = this.thumbnail != null ? (this.summaryLabel.bounds.height > this.thumbnail.bounds.height + 2 * this.padding ? this.summaryLabel.bounds.height : this.thumbnail.bounds.height + 2 * this.padding) : this.summaryLabel.bounds.height;

        this.titleGroup.setSize(this.width, titleHeight);
        this.contentGroup.setSize(this.width, summaryHeight);

        this.titleGroup.addChild(this.titleLabel);
        this.contentGroup.addChild(this.summaryLabel);

        // In wideLayout the thumbnail sits at the left with the labels shifted past it. Otherwise
        // the labels start at 0 and the thumbnail is inset by padding from the right edge.
        if (this.wideLayout) {
            if (this.thumbnail != null) {
                this.titleGroup.addChild(this.thumbnail);
                this.contentGroup.addChild(this.thumbnail);

                this.titleLabel.setPosition(this.thumbnail.bounds.width + this.padding, 0);
                this.summaryLabel.setPosition(this.thumbnail.bounds.width + this.padding, 0);
                this.thumbnail.setPosition(0, this.padding);
            } else {
                this.titleLabel.setPosition(0, 0);
                this.summaryLabel.setPosition(0, 0);
            }
        } else {
            if (this.thumbnail != null) {
                this.titleGroup.addChild(this.thumbnail);
                this.contentGroup.addChild(this.thumbnail);

                this.titleLabel.setPosition(0, 0);
                this.summaryLabel.setPosition(0, 0);
                this.thumbnail.setPosition(this.width - this.thumbnail.bounds.width - this.padding, this.padding);
            } else {
                this.titleLabel.setPosition(0, 0);
                this.summaryLabel.setPosition(0, 0);
            }
        }

        this.titleLabel.setVisible(true);
        this.summaryLabel.setVisible(true);
        this.titleGroup.setVisible(true);
        this.contentGroup.setVisible(true);
    }

    /**
     * The description label is built on first expand; collapsing discards it, so the next expand
     * reads the description again. The flag is flipped before the rebuild so that the new state is
     * laid out.
     */
    public void toggleExpanded() {
        if (!this.expanded) {
            if (this.subtitleLabel == null) {
                if (this.wideLayout) {
                    this.subtitleLabel = new TextElement(this.theme.titleColor, this.theme.summaryFont, this.item.getDescription(), this.width, Graphics.TOP | Graphics.RIGHT);
                    this.subtitleLabel.setSize(this.width, this.subtitleLabel.bounds.height);
                } else {
                    this.subtitleLabel = new TextElement(this.theme.titleColor, this.theme.summaryFont, this.item.getDescription(), this.width, Graphics.TOP | Graphics.LEFT);
                }
            }
            this.subtitleLabel.setVisible(true);
        } else {
            this.subtitleLabel = null;
        }

        this.expanded = !this.expanded;
        rebuildLayout(this.expanded);
    }

    /**
     * Replaces the inner list with a new one at the same position instead of reordering children.
     * The view is then sized to the root width and the list height plus bottomMargin and spacing;
     * for example, 120 + 4 + 6 = 130. onComplete compares this height before and after.
     */
    private void rebuildLayout(boolean expanded) {
        this.expanded = expanded;

        int x = this.layout.bounds.x;
        int y = this.layout.bounds.y;

        // Without this removal the old list would stay a child next to the new one.
        this.removeChild(this.layout);
        this.layout = null;

        this.layout = new ItemList(1);
        this.layout.setSize(this.width, this.height);
        this.layout.setVisible(true);
        this.layout.setPosition(x, y);

        if (this.expanded) {
            this.layout.addChild((Component) this.contentGroup);
            this.layout.addChild((Component) this.dateLabel);
            this.layout.addChild((Component) this.subtitleLabel);
            this.layout.addChild((Component) this.buttonRow);
            this.layout.addChild((Component) this.viewsGroup);
        } else {
            this.layout.addChild((Component) this.titleGroup);

            this.layout.addChild((Component) this.viewsGroup);
        }

        this.addChild(this.layout);

        this.setSize(((GestureCanvas) this.owner).getRoot().bounds.width, this.layout.bounds.height + this.bottomMargin + this.spacing);
    }

    public void setVisible(boolean state) {
        super.setVisible(state);
    }

    /**
     * The icon name "feed16", or a null or empty icon, selects the cached image with id 2. Any
     * other icon string is Base64-decoded into an image and cached under the string itself, so
     * entries with the same icon share one Image.
     */
    private void loadImage() {
        Image image2;
        ScreenImages imageCache = ScreenImages.getInstance();
        if ("feed16".equalsIgnoreCase(this.item.getIcon())) {
            image2 = imageCache.getImageById(2);
            this.image2.setImage(image2);
            return;
        }

        String encodedImage2 = this.item.getIcon();
        if (encodedImage2 != null && !encodedImage2.equalsIgnoreCase("")) {
            String key2 = encodedImage2;
            image2 = imageCache.getImageByName(key2);
            if (image2 == null) {
                byte[] imageData2 = Codec.decodeBase64(encodedImage2);
                // If the bytes are not a valid image, Image.createImage throws
                // IllegalArgumentException, which nothing here catches, so it leaves the
                // constructor.
                image2 = Image.createImage(imageData2, 0, imageData2.length);
                imageCache.putImage(key2, image2);
            }

            this.image2.setImage(image2);
            this.image2.setColor(-1);
        } else {
            image2 = imageCache.getImageById(2);
            this.image2.setImage(image2);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);

        // Uses height minus one so that the divider is drawn on the last row inside the bounds.
        int lineY = this.bounds.height - 1;
        g.setColor(this.theme.dividerColor);
        g.drawLine(0, lineY, this.bounds.width, lineY);

    }

    /**
     * Only action 2 is handled. Clearing the listener first stops further actions from this button
     * from reaching this view before the link's URL is handed to the MIDlet.
     */
    public void onAction(int taskId) {
        switch (taskId) {
            case 2:
                this.readMoreButton.setListener(null);
                ReaderMIDlet.getInstance().setPendingUrl(true, readMoreButton.getUrl());
                ReaderMIDlet.getInstance().onForegroundChanged(true);
                break;
        }
    }

    /**
     * Runs after the download task completes. It loads the stored image by key and scales it to 50
     * by 50 before the thumbnail is sized from the theme. The titles and layout are rebuilt, and
     * later entries are moved by the height change; for example, 80 growing to 96 moves them down
     * 16. Any exception ends the update with nothing further done.
     */
    public void onComplete() {
        Image image = ImageStore.getInstance().loadImage(this.item.getImageKey());
        if (ChannelListScreen.isActive(this.owner) && image != null) {
            try {
                image = GestureSelector.scaleImage(image, 50, 50, 255);
                // Captured before the rebuild, because rebuildLayout resets this view's size.
                int oldHeight = this.bounds.height;

                this.thumbnail = new ThumbnailView(this, image, this.item.getImagePath(), this.item.getImageKey());
                this.thumbnail.setSize(this.theme.thumbnailWidth, this.theme.thumbnailHeight);
                this.thumbnail.setVisible(true);
                this.layoutTitles();
                this.rebuildLayout(this.expanded);

                int heightDiff = this.bounds.height - oldHeight;
                ChannelListScreen.getItems(this.owner).shiftOffsetsAfterItem(this, heightDiff);
                ((GestureCanvas) this.owner).notifyChanged();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Unregisters from the download task's listener list, under that list's lock, so that a late
     * completion no longer reaches this view. It then releases the item image and clears
     * references. Afterward item is null, so fetchThumbnail, toggleExpanded and onComplete must
     * not be called.
     */
    public void refresh() {
        if (this.saveTask != null) {
            ListenableTask task = this.saveTask;
            if (task.listeners != null) {
                synchronized (task.listeners) {
                    task.listeners.removeElement(this);
                }
            }
        }

        super.refresh();
        this.item.clearImage();
        this.item = null;
        if (this.image2 != null) {
            this.image2.setImage((Image) null);
        }

        this.titleGroup = null;
        this.contentGroup = null;
        this.thumbnail = null;
        this.image2 = null;
        this.titleLabel = null;
        this.summaryLabel = null;
        this.authorLabel = null;
        this.dateLabel = null;
        this.subtitleLabel = null;
        this.readMoreButton = null;
        this.viewsLabel = null;
        this.layout = null;
        this.viewsGroup = null;
    }

    /**
     * ThumbnailDownloadTask uses this to check whether the owning screen is still active.
     */
    static ChannelListScreen getOwner(FeedItemView view) {
        return view.owner;
    }

    static int getWidth(FeedItemView view) {
        return view.width;
    }

    static boolean isExpanded(FeedItemView view) {
        return view.expanded;
    }

}
