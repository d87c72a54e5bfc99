/*
 * Button whose text reads Remove or Subscribe according to its subscribed flag; it is half the
 * parent's width wide and one title row high.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class CategorySubscribeButton extends GestureView {

    boolean subscribed;
    private String label;

    public CategorySubscribeButton(CategoryFeedsForm screen, int parentWidth, boolean isSubscribed, ViewListener listener, StyleConfig styleConfig) {
        super(listener, styleConfig);
        subscribed = isSubscribed;
        updateLabel();
        setSize(parentWidth / 2, Theme.getInstance().getTitleRowHeight());
        resetTextColor(-1);
        setFont(Theme.getInstance().labelFont);
        setText(label);
    }

    public final void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        updateLabel();
    }

    private void updateLabel() {
        if (subscribed) {
            label = "Remove";
        } else {
            label = "Subscribe";
        }
    }

    /**
     * The label is rebuilt from the flag on every paint, so a direct write to the package-visible
     * field still shows up.
     */
    public final void paint(Graphics g) {
        updateLabel();
        setText(label);
        super.paint(g);
    }
}
