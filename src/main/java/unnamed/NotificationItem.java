/*
 * Paints the reader's idle-screen card and handles taps on it. showNotify registers the item with
 * FeedStatusManager and reads the current FeedStatus; onStatus swaps in later statuses and
 * repaints, and hideNotify and clear unregister it. paint draws a translucent rounded frame. With
 * no feed to show, it adds an icon and one status line; otherwise it draws a wrapped headline, a
 * new-item icon, the feed's image, its clipped title and its age. pointerReleased opens a notice
 * form when the new-item icon is tapped and there are new items. Any other tap recomputes hasFeed
 * and resets the app screen, using the size recorded by the last paint.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.IdleItem;
import com.nokia.mid.ui.IdleStyle;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NotificationItem extends IdleItem implements FeedStatusListener {

    /**
     * Set by showNotify and onStatus; paint and updateNotifyState read it directly, so showNotify
     * has to run first.
     */
    private FeedStatus feed = null;
    /**
     * Chosen again on every paint.
     */
    private Image feedImage;
    private Image notificationIcon;
    private Image actionIcon;
    /**
     * Recomputed by paint from the status message and by updateNotifyState from the recent
     * entries.
     */
    private boolean hasFeed = false;
    /**
     * The last size paint received; pointerReleased uses it for hit-testing.
     */
    private int width;
    private int height;

    NotificationItem() {
        this.notificationIcon = ScreenImages.getInstance().getImageById(6);
    }

    /**
     * After this, notificationIcon is null, so pointerReleased skips the icon test.
     */
    public final void clear() {
        FeedStatusManager.getInstance().setListener(null);
        this.feedImage = null;
        this.notificationIcon = null;
        this.actionIcon = null;
    }

    public final void refresh() {
        this.repaint();
    }

    public final void redraw() {
        this.repaint();
    }

    protected final void pointerPressed(int x, int y) {
    }

    /**
     * The hit box is the icon size plus 6 pixels in the top-right corner, or the top-left for
     * right-to-left. For example, with width 240 and a 20-pixel icon, a tap counts when x >= 214
     * and y <= 26.
     */
    protected final void pointerReleased(int x, int y) {
        int count = FeedManager.getInstance().getNewItemCount();
        if (this.notificationIcon != null && count != 0) {
            boolean rtl = LocaleState.getInstance().isRtl();
            boolean iconTapped = false;

            if (rtl) {
                if (x <= this.notificationIcon.getWidth() + 6 && y <= this.notificationIcon.getHeight() + 6) {
                    iconTapped = true;
                }
            } else {
                if (x >= this.width - this.notificationIcon.getWidth() - 6 && y <= this.notificationIcon.getHeight() + 6) {
                    iconTapped = true;
                }
            }

            if (iconTapped) {
                this.actionIcon = ScreenImages.getInstance().getImageById(7);
                // For example, a count of 3 gives "3 new by Notifications". The return below skips
                // the screen reset.
                String message = count + " new by " + "Notifications";
                Form form = new Form("");
                LCDUIUtils.setCurrent(Display.getDisplay(ReaderMIDlet.getInstance()), form, message, this.actionIcon);
                return;
            }
        }
        // A tap outside the icon updates state and puts up an empty screen without waiting for the
        // foreground.
        updateNotifyState();

        ReaderMIDlet.getInstance();
        ReaderMIDlet.resetScreen(true);
    }

    /**
     * Synchronized with onStatus, so the feed is not swapped mid-check. hasFeed is true only in
     * mode 1 with a non-empty unread list.
     */
    private synchronized void updateNotifyState() {
        if (ReaderService.getInstance().getMode() == 1) {
            if (FeedManager.getInstance().getRecentEntries() != null && FeedManager.getInstance().getRecentEntries().size() > 0) {
                this.hasFeed = true;
            } else {
                this.hasFeed = false;
            }
        } else {
            this.hasFeed = false;
        }

        if (this.hasFeed) {
            // Only a status that carries a message passes its item id to setDetail.
            if (null != this.feed.message) {
                ReaderService.getInstance().setDetail(this.feed.itemId);
            }
        }
    }

    /**
     * Left empty because paint takes the size from its own arguments.
     */
    protected final void sizeChanged(int newWidth, int newHeight) {
    }

    protected final void showNotify() {
        // The listener is registered before the status is read, so updates that arrive after the
        // read still reach onStatus.
        FeedStatusManager.getInstance().setListener(this);
        this.feed = FeedStatusManager.getInstance().getStatus();
        this.repaint();
    }

    /**
     * Stops status updates while hidden; showNotify reads the status again when the item is shown.
     */
    protected final void hideNotify() {
        FeedStatusManager.getInstance().setListener(null);
    }

    protected final void paint(Graphics g, int w, int h) {
        boolean rtl = LocaleState.getInstance().isRtl();
        this.width = w;
        this.height = h;

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The alpha of idle colour 0 is scaled through UiUtils, and setARGBColor is used because
        // Graphics.setColor ignores alpha.
        int argb = IdleStyle.getIdleScreenColour(0);
        int scaledAlpha = UiUtils.scaleArgbAlpha(argb, 0x32);

        dg.setARGBColor(scaledAlpha);

        Theme theme = Theme.getInstance();
        int insets = theme.smallPadding;
        int margin = Theme.getInstance().horizontalPadding;

        // The frame is inset by smallPadding on every side, with arcs three times that. Example:
        // width 240, radius 4 gives a frame 232 wide with arc 12.
        int frameW = width - insets * 2;
        int frameH = height - insets * 2;
        int arcW = insets * 3;
        int arcH = insets * 3;
        g.fillRoundRect(insets, insets, frameW, frameH, arcW, arcH);

        // With a null message only the frame is drawn.
        if (feed.message != null) {
            // The status layout is used for either fixed message, or whenever the service is not
            // in mode 1.
            hasFeed = !feed.message.equalsIgnoreCase("No feeds subscribed")
                    && !feed.message.equalsIgnoreCase("Connecting")
                    && (ReaderService.getInstance().getMode() == 1);

            if (!hasFeed) {
                feedImage = ScreenImages.getInstance().getImageById(1);

                if (rtl) {
                    g.drawImage(feedImage, width - feedImage.getWidth() - margin, (height - feedImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(feedImage, margin, (height - feedImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                }

                Font msgFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                int fontHeight = msgFont.getHeight();
                g.setColor(0xffffff);
                g.setFont(msgFont);

                if (rtl) {
                    g.drawString(feed.message, width - margin * 2 - feedImage.getWidth(), (height - fontHeight) / 2, Graphics.RIGHT | Graphics.TOP);
                } else {
                    // The text starts one margin after the image, e.g. margin 8 and a 16-pixel
                    // image give x = 32.
                    g.drawString(feed.message, margin * 2 + feedImage.getWidth(), (height - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
                }

            } else {
                final int textX = margin;
                int textY = insets;
                Font msgFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                int fontHeight = msgFont.getHeight();
                g.setColor(0xffffff);
                g.setFont(msgFont);

                String[] wrapped;
                // Keeps room for the new-item icon, e.g. 240 - 20 - 16 = 204.
                int availWidth = width - notificationIcon.getWidth() - margin * 2;
                wrapped = UiUtils.wrapText(feed.message, msgFont, availWidth, 0);

                // Cards under 70 pixels tall get a single truncated line instead of wrapped lines.
                if (height < 70) {
                    String singleLine = UiUtils.truncateText(feed.message, msgFont, availWidth);
                    g.drawString(singleLine, textX, insets, Graphics.LEFT | Graphics.TOP);
                    textY = insets + fontHeight;
                } else {
                    int maxLines = 2;

                    // Only two lines fit: mark the second one as cut off
                    if (wrapped.length > maxLines) {
                        String line2 = wrapped[1];
                        String ellipsis = "...";
                        int ellipsisWidth = msgFont.stringWidth(line2 + ellipsis);

                        // Cuts as many characters as the ellipsis has, e.g. "abcdef" becomes
                        // "abc..."; Math.max keeps the cut index at 0 or above for lines shorter
                        // than three characters.
                        if (ellipsisWidth > availWidth) {
                            int trimmedLen = Math.max(0, line2.length() - ellipsis.length());
                            wrapped[1] = line2.substring(0, trimmedLen) + ellipsis;
                        } else {
                            wrapped[1] = line2 + ellipsis;
                        }
                    }

                    for (int i = 0; i < wrapped.length && i < maxLines; i++) {
                        if (rtl) {
                            g.drawString(wrapped[i], width - margin, textY, Graphics.RIGHT | Graphics.TOP);
                        } else {
                            g.drawString(wrapped[i], textX, textY, Graphics.LEFT | Graphics.TOP);
                        }

                        textY += fontHeight;
                    }
                }

                // The icon appears only when there are new items, which is the same condition
                // pointerReleased checks.
                int count = FeedManager.getInstance().getNewItemCount();
                if (count > 0) {
                    if (rtl) {
                        g.drawImage(notificationIcon, textX, insets * 2, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(notificationIcon, width - notificationIcon.getWidth() - margin, insets * 2, Graphics.LEFT | Graphics.TOP);
                    }
                }

                // Pushes a one-line headline down one more line, so the feed row starts at the
                // same height as after two lines.
                if (wrapped.length == 1) {
                    textY += fontHeight;
                }
                // The feed row sits two insets below the text, e.g. insets 4 and font height 20
                // give 4 + 40 + 8 = 52.
                int spacing = textY + insets * 2;

                String iconData = feed.icon;
                // Any icon string other than null, empty or "feed16" is decoded as Base64 image
                // data. The image is cached in ScreenImages under that string, so each distinct
                // icon is decoded only once.
                if (iconData != null && !iconData.equalsIgnoreCase("feed16") && !iconData.equalsIgnoreCase("")) {
                    Image cached = ScreenImages.getInstance().getImageByName(iconData);
                    if (null == cached) {
                        byte[] raw = Codec.decodeBase64(iconData);
                        cached = Image.createImage(raw, 0, raw.length);
                        ScreenImages.getInstance().putImage(iconData, cached);
                    }
                    feedImage = cached;

                    if (rtl) {
                        // Backs the decoded icon with a rectangle of its size in the current
                        // colour, which is still the white set for the message.
                        g.fillRect(width - feedImage.getWidth() - margin, spacing, feedImage.getWidth(), feedImage.getHeight());
                    } else {
                        g.fillRect(textX, spacing, feedImage.getWidth(), feedImage.getHeight());
                    }
                } else {
                    feedImage = ScreenImages.getInstance().getImageById(2);
                }

                if (rtl) {
                    g.drawImage(feedImage, width - feedImage.getWidth() - margin, spacing, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(feedImage, textX, spacing, Graphics.LEFT | Graphics.TOP);
                }

                int summaryY = spacing;
                String feedTitle = feed.title;
                String timestamp = Codec.formatAge(feed.timestamp, feed.arrivedTime);
                Font infoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

                g.setFont(infoFont);
                g.setColor(0x666666);
                int timeW = infoFont.stringWidth(timestamp);
                // The title gets the width left after three margins, the image and the age text,
                // e.g. 240 - 24 - 16 - 30 = 170.
                int maxTitleW = width - margin * 3 - feedImage.getWidth() - timeW;
                String clippedTitle = UiUtils.truncateText(feedTitle, infoFont, maxTitleW);

                if (rtl) {
                    g.drawString(clippedTitle, width - feedImage.getWidth() - margin * 2, summaryY, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawString(clippedTitle, margin * 2 + feedImage.getWidth(), summaryY, Graphics.LEFT | Graphics.TOP);
                }

                if (rtl) {
                    // Right-aligned at margin + timeW, so the age text starts one margin from the
                    // left edge.
                    g.drawString(timestamp, margin + timeW, summaryY, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawString(timestamp, width - timeW - margin, summaryY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Synchronized with updateNotifyState, so that method never sees the status change halfway
     * through.
     */
    public final synchronized void onStatus(FeedStatus paramNotifyFeed) {
        feed = paramNotifyFeed;
        FeedManager.getInstance().getNewItemCount();
        repaint();
    }
}
