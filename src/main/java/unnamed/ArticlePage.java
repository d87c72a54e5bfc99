/*
 * Builds one expandable entry in the bookshelf list: a collapsed view with the title panel and
 * footer, and an expanded view that adds the date line, description, action buttons and footer.
 * The constructor builds every part once, and relayout then puts the parts for the current state
 * into a fresh ItemList. relayout also reports the height change to the screen's item list, so the
 * items after this one move. Thumbnails arrive later: fetchThumbnail queues an ImageFetchTask, and
 * onComplete, run as its listener under the screen's items lock, scales the stored image and
 * rebuilds the title panels. refresh detaches the feed listener and clears the widget references.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArticlePage extends WidgetContainer
    implements LinkListener, TaskListener
{
    private final BookshelfCanvas screen;
    private FeedEntry feed;
    private FeedSource source;
    private Theme theme;
    private ItemList contentBox;
    /**
     * Holds titleLabel, the title cut to two lines, and is shown while collapsed.
     */
    private WidgetContainer summaryPanel;
    /**
     * Holds subtitleLabel, the full title, and is shown while expanded.
     */
    private WidgetContainer detailPanel;
    private ThumbnailImage thumbnail;
    private ImageFetchTask fetchTask;
    private TextElement titleLabel;
    private TextElement subtitleLabel;
    private TextElement headerLabel;
    private DescriptionLabel descriptionLabel;
    private ItemList actionRow;
    private BrowserLinkElement readMoreButton;
    private ListenButton listenButton;
    private WidgetContainer footerPanel;
    private ImageWidget iconImage;
    private TextElement dateLabel;
    private TextElement authorLabel;
    /**
     * Holds the feed source title, truncated to the footer width left beside the age text and
     * icon.
     */
    private String dateText;
    /**
     * Holds the age text from Codec.formatAge, not an author name.
     */
    private String authorText;
    private int padding;
    private int gap;
    private int bottomGap;
    /**
     * Chooses between the summary and the detail layout in relayout.
     */
    private boolean expanded;
    private int contentWidth;
    private int contentHeight;
    /**
     * Set from the locale's RTL flag; every layout step branches on it, building the mirrored
     * layout and the alternate alignment value 24 instead of 20.
     */
    private boolean largeText;

    /**
     * The order of steps matters: contentWidth must be set before layoutItems, and all widgets
     * must exist before the first relayout. contentWidth is the given width less padding on both
     * sides, e.g. 240 with padding 5 gives 230.
     */
    private ArticlePage(BookshelfCanvas screen, int contentWidth, int contentHeight, FeedEntry feed, byte v)
    {
        thumbnail = null;
        fetchTask = null;
        listenButton = null;
        expanded = false;
        largeText = false;
        this.screen = screen;
        theme = Theme.getInstance();
        padding = theme.horizontalPadding;
        gap = Theme.getInstance().contentGap;
        bottomGap = Theme.getInstance().bottomMargin;
        largeText = LocaleState.getInstance().isRtl();
        this.contentWidth = contentWidth - padding * 2;
        this.contentHeight = contentHeight;
        this.feed = feed;
        source = this.feed.getFeed();
        setColor(theme.backgroundColor);
        contentBox = new ItemList(1);
        contentBox.setSize(this.contentWidth, this.contentHeight);
        contentBox.setVisible(true);
        // The thumbnail is still null here, so the title wraps across the full content width until
        // onComplete rebuilds it.
        layoutItems();
        String s = Codec.formatDate(this.feed.getDate());
        if(largeText)
        {
            headerLabel = new TextElement(theme.metaColor, theme.bodyFont, s, this.contentWidth, 24);
            headerLabel.setSize(this.contentWidth, headerLabel.bounds.height);
        } else
        {
            headerLabel = new TextElement(theme.metaColor, theme.bodyFont, s, this.contentWidth, 20);
        }
        headerLabel.setVisible(true);
        actionRow = new ItemList(2);
        actionRow.setVisible(true);
        readMoreButton = new BrowserLinkElement(theme.highlightColor, theme.captionFont, "Read more", this.contentWidth, 3, this.feed.getLink(), ReaderMIDlet.getInstance());
        readMoreButton.setVisible(true);
        readMoreButton.setListener((LinkListener)this);
        // Entries with an audio URL get two buttons of half the width each; otherwise Read more
        // takes the whole row. Both are made taller by padding above and below.
        if(this.feed.getAudioUrl() != null)
        {
            listenButton = new ListenButton(this, this.feed, theme);
            listenButton.setVisible(true);
            listenButton.setSize(this.contentWidth / 2, listenButton.bounds.height + padding * 2);
            readMoreButton.setSize(this.contentWidth / 2, readMoreButton.bounds.height + padding * 2);
        } else
        {
            readMoreButton.setSize(this.contentWidth, readMoreButton.bounds.height + padding * 2);
        }
        // In RTL, Read more comes first and Listen second; otherwise Listen comes first.
        if(largeText)
        {
            if(listenButton != null)
            {
                actionRow.addChild(readMoreButton);
                actionRow.addChild(listenButton);
            } else
            {
                actionRow.addChild(readMoreButton);
            }
        } else
        {
            if(listenButton != null)
                actionRow.addChild(listenButton);
            actionRow.addChild(readMoreButton);
        }
        // Passing false creates iconImage, which later calls with true reuse.
        layoutContent(false);
        contentBox.setPosition(padding, gap);
        addChild(contentBox);
        // The height starts at 0, so relayout's first height change equals the whole page height,
        // and later items shift by exactly that much.
        setSize(ArticlePage.this.contentWidth, 0);
        relayout(false);
    }

    ArticlePage(BookshelfCanvas screen, int contentWidth, int contentHeight, FeedEntry feed)
    {
        this(screen, contentWidth, contentHeight, feed, (byte)0);
    }

    /**
     * Queues a download only while the screen runs, the entry has a thumbnail URL and no thumbnail
     * is loaded yet. Because this page is registered as listener, the task's completion arrives in
     * onComplete.
     */
    public final void fetchThumbnail()
    {
        if(BookshelfCanvas.isRunning(screen) && feed.getThumbnailUrl() != null && thumbnail == null)
        {
            String k = feed.getImageKey();
            fetchTask = new ImageFetchTask(this, k, feed.getThumbnailUrl());
            fetchTask.addListener(this);
            TaskQueue.getInstance().enqueue(fetchTask, false);
        }
    }

    /**
     * Builds both title labels and the two panels holding them. imageOffset is the text width left
     * beside a thumbnail, e.g. contentWidth 230, thumbnail 50 and padding 5 give 230 - 50 - 10 =
     * 170.
     */
    private void layoutItems()
    {
        int imageOffset;
        if(thumbnail != null)
            imageOffset = (contentWidth - thumbnail.bounds.width) - 2 * padding;
        else
            imageOffset = contentWidth;
        String tks[] = UiUtils.wrapText(feed.getTitle(), theme.titleFont, imageOffset, 0);
        // A title wrapping to more than two lines gets a short label made of line one plus line
        // two with "..." added and truncated to the width, and subtitleLabel keeps the full title.
        // Otherwise both fields point to one shared label.
        if(tks.length > 2)
        {
            String title = tks[0] + " " + UiUtils.truncateText(tks[1] + "...", theme.titleFont, imageOffset);
            if(largeText)
            {
                titleLabel = new TextElement(theme.titleColor, theme.titleFont, title, imageOffset, 24);
                titleLabel.setSize(imageOffset, titleLabel.bounds.height);
                subtitleLabel = new TextElement(theme.titleColor, theme.titleFont, feed.getTitle(), imageOffset, 24);
                subtitleLabel.setSize(imageOffset, subtitleLabel.bounds.height);
            } else
            {
                titleLabel = new TextElement(theme.titleColor, theme.titleFont, title, imageOffset, 20);
                subtitleLabel = new TextElement(theme.titleColor, theme.titleFont, feed.getTitle(), imageOffset, 20);
            }
        } else
        if(largeText)
        {
            titleLabel = new TextElement(theme.titleColor, theme.titleFont, feed.getTitle(), imageOffset, 24);
            titleLabel.setSize(imageOffset, titleLabel.bounds.height);
            subtitleLabel = titleLabel;
        } else
        {
            titleLabel = new TextElement(theme.titleColor, theme.titleFont, feed.getTitle(), imageOffset, 20);
            subtitleLabel = titleLabel;
        }
        summaryPanel = new WidgetContainer();
        detailPanel = new WidgetContainer();
        int topContentHeight;
        int paneledHeight;
        if(thumbnail != null)
        {
            // Each panel is as tall as its label or the thumbnail plus padding above and below,
            // whichever is larger, e.g. label 40, thumbnail 50 and padding 5 give 60.
            topContentHeight = titleLabel.bounds.height <= thumbnail.bounds.height + 2 * padding ? thumbnail.bounds.height + 2 * padding : titleLabel.bounds.height;
            paneledHeight = subtitleLabel.bounds.height <= thumbnail.bounds.height + 2 * padding ? thumbnail.bounds.height + 2 * padding : subtitleLabel.bounds.height;
        } else
        {
            topContentHeight = titleLabel.bounds.height;
            paneledHeight = subtitleLabel.bounds.height;
        }
        summaryPanel.setSize(contentWidth, topContentHeight);
        detailPanel.setSize(contentWidth, paneledHeight);
        summaryPanel.addChild(titleLabel);
        detailPanel.addChild(subtitleLabel);
        // The same thumbnail widget goes into both panels. In RTL it sits at x 0 and the text
        // starts after it; otherwise the text starts at 0 and the thumbnail sits one padding in
        // from the right edge.
        if(thumbnail != null)
        {
            if(largeText)
            {
                summaryPanel.addChild(thumbnail);
                detailPanel.addChild(thumbnail);
                titleLabel.setPosition(thumbnail.bounds.width + padding, 0);
                subtitleLabel.setPosition(thumbnail.bounds.width + padding, 0);
                thumbnail.setPosition(0, padding);
            } else
            {
                summaryPanel.addChild(thumbnail);
                detailPanel.addChild(thumbnail);
                titleLabel.setPosition(0, 0);
                subtitleLabel.setPosition(0, 0);
                thumbnail.setPosition((contentWidth - thumbnail.bounds.width) - padding, padding);
            }
        } else
        {
            titleLabel.setPosition(0, 0);
            subtitleLabel.setPosition(0, 0);
        }
        titleLabel.setVisible(true);
        subtitleLabel.setVisible(true);
        summaryPanel.setVisible(true);
        detailPanel.setVisible(true);
    }

    /**
     * The label is built once and kept. Only a collapsing relayout with loading enabled clears it,
     * so the next expansion builds it again.
     */
    private void showDescription(String content)
    {
        if(descriptionLabel == null)
        {
            if(largeText)
                descriptionLabel = new DescriptionLabel(this, theme.titleColor, theme.summaryFont, content, contentWidth, 24);
            else
                descriptionLabel = new DescriptionLabel(this, theme.titleColor, theme.summaryFont, content, contentWidth, 20);
            descriptionLabel.setSize(contentWidth, descriptionLabel.bounds.height);
        }
        descriptionLabel.setVisible(true);
    }

    /**
     * Builds the footer row with the feed icon, the age text and the source title truncated into
     * the width left over. With collapsed true, iconImage is reused and its image is not reloaded,
     * so it must already exist from an earlier call with false.
     */
    private void layoutContent(boolean collapsed)
    {
        if(largeText)
        {
            footerPanel = new WidgetContainer();
            int iconSize = theme.thumbSize;
            if(!collapsed)
            {
                iconImage = new ImageWidget();
                iconImage.setSize(iconSize, iconSize);
                iconImage.setVisible(true);
                loadFeedImage();
            }
            authorText = Codec.formatAge(feed.getDate(), feed.getArrivedTime());
            authorLabel = new TextElement(theme.metaColor, theme.bodyFont, authorText, contentWidth, 24);
            authorLabel.setVisible(true);
            // Remaining width example: 230 - age 60 - icon 16 - 2 * 5 = 144. The non-RTL branch
            // subtracts three paddings instead.
            int remainingWidth = contentWidth - authorLabel.bounds.width - iconSize - padding * 2;
            dateText = UiUtils.truncateText(source.title, theme.bodyFont, remainingWidth);
            dateLabel = new TextElement(theme.metaColor, theme.bodyFont, dateText, contentWidth, 24);
            dateLabel.setSize(remainingWidth, dateLabel.bounds.height);
            dateLabel.setVisible(true);
            footerPanel.setSize(contentWidth, iconSize + padding * 2);
            footerPanel.setVisible(true);
            // RTL order: the icon sits at the right edge, the age text at x 0, and the source
            // title after the age text.
            iconImage.setPosition(contentWidth - iconImage.bounds.width, (footerPanel.bounds.height - iconImage.bounds.height) / 2);
            footerPanel.addChild(iconImage);
            dateLabel.setPosition(authorLabel.bounds.width + padding, (footerPanel.bounds.height - dateLabel.bounds.height) / 2);
            footerPanel.addChild(dateLabel);
            // Both text labels are centred using dateLabel's height, so they share one vertical
            // offset.
            authorLabel.setPosition(0, (footerPanel.bounds.height - dateLabel.bounds.height) / 2);
            footerPanel.addChild(authorLabel);
        } else
        {
            footerPanel = new WidgetContainer();
            int iconSize = theme.thumbSize;
            if(!collapsed)
            {
                iconImage = new ImageWidget();
                iconImage.setSize(iconSize, iconSize);
                iconImage.setVisible(true);
                loadFeedImage();
            }
            authorText = Codec.formatAge(feed.getDate(), feed.getArrivedTime());
            authorLabel = new TextElement(theme.metaColor, theme.bodyFont, authorText, contentWidth, 20);
            authorLabel.setVisible(true);
            int remainingWidth = contentWidth - authorLabel.bounds.width - iconSize - padding * 3;
            dateText = UiUtils.truncateText(source.title, theme.bodyFont, remainingWidth);
            dateLabel = new TextElement(theme.metaColor, theme.bodyFont, dateText, contentWidth, 20);
            dateLabel.setVisible(true);
            footerPanel.setSize(contentWidth, iconSize + padding * 2);
            footerPanel.setVisible(true);
            // Non-RTL order: the icon sits at the left, the source title after it, and the age
            // text sits against the right edge, one padding in.
            iconImage.setPosition(0, (footerPanel.bounds.height - iconImage.bounds.height) / 2);
            footerPanel.addChild(iconImage);
            dateLabel.setPosition(iconSize + padding, (footerPanel.bounds.height - dateLabel.bounds.height) / 2);
            footerPanel.addChild(dateLabel);
            authorLabel.setPosition(contentWidth - authorLabel.bounds.width - padding, (footerPanel.bounds.height - dateLabel.bounds.height) / 2);
            footerPanel.addChild(authorLabel);
        }
    }

    public final FeedEntry getFeed()
    {
        return feed;
    }

    /**
     * Passing true makes expanding load the description and mark the entry viewed, and makes
     * collapsing drop the description.
     */
    public final void toggleExpanded()
    {
        expanded = !expanded;
        relayout(true);
    }

    public final void setVisible(boolean visible)
    {
        super.setVisible(visible);
    }

    /**
     * Replaces the content box with a new one instead of editing the old one, then sizes the page
     * to the root width and to the box height plus bottomGap and gap. The height change goes to
     * shiftOffsetsAfterItem, e.g. growing from 80 to 300 moves later items down by 220. With
     * loadContentIfNeeded false, the description, slot state and viewed flag are left as they are.
     */
    public final void relayout(boolean loadContentIfNeeded)
    {
        int oldContentBoxHeight = bounds.height;
        ItemList newContentBox = new ItemList(1);
        newContentBox.setSize(contentWidth, contentHeight);
        newContentBox.setVisible(true);
        newContentBox.setPosition(padding, gap);
        if(expanded)
        {
            String s = null;
            if(loadContentIfNeeded)
            {
                // The slot state is set to false on expansion and to true on collapse.
                BookshelfCanvas.getListView(screen).setSlotState(this, false);
                if((s = feed.getDescription()) != null)
                {
                    // Descriptions over 2000 characters are built between showProgress and
                    // hideProgress. This assumes the current screen is a BrowserScreen.
                    if(s.length() > 2000)
                    {
                        ((BrowserScreen)ScreenState.getCurrent()).showProgress();
                        showDescription(s);
                        ((BrowserScreen)ScreenState.getCurrent()).hideProgress();
                    } else
                    {
                        showDescription(s);
                    }
                }
                // Only the first expansion records the entry as trending and marks it viewed, so
                // repeated toggles add nothing more.
                if(!feed.isViewed())
                {
                    TrendingFeeds.getInstance().appendTrendingFeed(feed.getFeedName(), feed.getLink());
                    feed.markViewed(true);
                }
            }
            // Expanded order, top to bottom: full title panel, date line, description if any,
            // buttons, footer.
            newContentBox.addChild(detailPanel);
            newContentBox.addChild(headerLabel);
            if(descriptionLabel != null)
                newContentBox.addChild(descriptionLabel);
            newContentBox.addChild(actionRow);
            newContentBox.addChild(footerPanel);
        } else
        {
            if(loadContentIfNeeded)
            {
                descriptionLabel = null;
                BookshelfCanvas.getListView(screen).setSlotState(this, true);
            }
            newContentBox.addChild(summaryPanel);
            newContentBox.addChild(footerPanel);
        }
        removeChild(contentBox);
        contentBox = null;
        contentBox = newContentBox;
        addChild(contentBox);
        // The width comes from the root view, not from contentWidth, so the page spans the screen
        // while the box stays inset by padding.
        setSize(((GestureCanvas)screen).getRoot().bounds.width, contentBox.bounds.height + bottomGap + gap);
        int deltaHeight = bounds.height - oldContentBoxHeight;
        BookshelfCanvas.getItems(screen).shiftOffsetsAfterItem(this, deltaHeight);
        BookshelfCanvas.getListView(screen).cancelSlotFor(this);
    }

    /**
     * source.data is either "feed16", empty or null, which all use the built-in image 2, or a
     * Base64 image. A Base64 image is decoded once and cached in ScreenImages, keyed by the Base64
     * string itself.
     */
    private void loadFeedImage()
    {
        ScreenImages c = ScreenImages.getInstance();
        if("feed16".equalsIgnoreCase(source.data))
        {
            Image i = c.getImageById(2);
            iconImage.setImage(i);
        } else
        {
            String fav = source.data;
            if(fav == null || fav.equalsIgnoreCase(""))
            {
                Image i = c.getImageById(2);
                iconImage.setImage(i);
            } else
            {
                Image i = c.getImageByName(fav);
                if(i == null)
                {
                    byte idata[] = Codec.decodeBase64(fav);
                    i = Image.createImage(idata, 0, idata.length);
                    c.putImage(fav, i);
                }
                iconImage.setImage(i);
                // Only decoded feed icons get this colour reset; the built-in image keeps the
                // widget's colour.
                iconImage.setColor(-1);
            }
        }
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        // Draws the divider on the last pixel row, so it lies inside the page bounds.
        int y = bounds.height - 1;
        g.setColor(theme.dividerColor);
        g.drawLine(0, y, bounds.width, y);
    }

    public final void onAction(int command)
    {
        // On command 2 the listener is removed first, so a repeat cannot queue the URL again. The
        // link is then handed to the MIDlet as pending before the foreground change.
        if(command == 2)
        {
            readMoreButton.setListener((LinkListener)null);
            ReaderMIDlet.getInstance().setPendingUrl(true, readMoreButton.getUrl());
            ReaderMIDlet.getInstance().onForegroundChanged(true);
        }
    }

    public final void onComplete()
    {
        // Holds the same items lock that FeedLoader takes while building pages, so the widget tree
        // is not rebuilt while pages are being added.
        synchronized(BookshelfCanvas.getItemsLock(screen))
        {
            if(!BookshelfCanvas.isRunning(screen) || feed == null)
                return;
            Image image = ImageStore.getInstance().loadImage(feed.getImageKey());
            // Images 500 pixels or more on either side are deleted. The thumbnail URL is cleared
            // too, so fetchThumbnail never fetches them again.
            if(image != null && image.getWidth() < 500 && image.getHeight() < 500)
            {
                try
                {
                    // The image is first scaled to 50 by 50 and then given the theme's thumbnail
                    // size.
                    Image scaled = GestureSelector.scaleImage(image, 50, 50, 0xff);
                    thumbnail = new ThumbnailImage(this, scaled, feed.getThumbnailUrl(), feed.getImageKey());
                    thumbnail.setSize(theme.thumbnailWidth, theme.thumbnailHeight);
                    thumbnail.setVisible(true);
                    // layoutItems rebuilds the panels with the narrower title, and relayout(false)
                    // swaps them in without touching the description or viewed state. If an
                    // exception occurs, the page stays as it was, and notifyChanged still runs.
                    layoutItems();
                    relayout(false);
                }
                catch(Exception ioex) { }
            } else
            {
                ImageStore.getInstance().deleteImage(feed.getImageKey());
                feed.setThumbnailUrl(null);
                feed.clearImageKey(null);
            }
            ((GestureCanvas)screen).notifyChanged();
        }
    }

    public final void refresh()
    {
        super.refresh();
        source = null;
        // Cancelled entries also lose their stored description and image before the feed reference
        // is dropped.
        if(feed != null)
        {
            if(feed.isCancelled())
            {
                feed.deleteDescription();
                feed.deleteImage();
            }
            feed.setListener(null);
        }
        feed = null;
        if(iconImage != null)
            iconImage.setImage(null);
        summaryPanel = null;
        detailPanel = null;
        thumbnail = null;
        iconImage = null;
        titleLabel = null;
        subtitleLabel = null;
        dateLabel = null;
        headerLabel = null;
        descriptionLabel = null;
        readMoreButton = null;
        authorLabel = null;
        contentBox = null;
        footerPanel = null;
    }

    // Rebuilds the footer row while reusing the existing icon widget.
    static void rebuildFooter(ArticlePage page, boolean flag)
    {
        page.layoutContent(true);
    }

    static BookshelfCanvas getScreen(ArticlePage page)
    {
        return page.screen;
    }

    static int getContentWidth(ArticlePage page)
    {
        return page.contentWidth;
    }

    static boolean isExpanded(ArticlePage page)
    {
        return page.expanded;
    }
}
