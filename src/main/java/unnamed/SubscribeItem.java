/*
 * A button that shows "Remove" when subscribed is true and "Subscribe" otherwise.
 * FeedRowItem.onAction reads and sets the flag, and paint rebuilds the label before every draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SubscribeItem extends GestureView {

    boolean subscribed;
    private String label;

    public SubscribeItem(TrendingFeedsForm screen, int parentWidth, boolean isSubscribed, ViewListener listener, StyleConfig styleConfig) {
        super(listener, styleConfig);
        subscribed = isSubscribed;
        updateLabel();
        // Takes half of the width it is given, so passing rowWidth gives a half-row button.
        setSize(parentWidth / 2, Theme.getInstance().getTitleRowHeight());
        resetTextColor(-1);
        setFont(Theme.getInstance().labelFont);
        setText(label);
    }

    public final void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        this.updateLabel();
    }

    private void updateLabel() {
        if (this.subscribed) {
            label = "Remove";
        } else {
            label = "Subscribe";
        }
    }

    public final void paint(Graphics g) {
        updateLabel();
        setText(label);
        super.paint(g);
    }
}
