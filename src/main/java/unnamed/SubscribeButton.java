/*
 * Button whose label names the action available for a source: "Remove" when subscribed,
 * "Subscribe" otherwise. Its width is half the size passed in. paint recomputes the label from
 * subscribed before each draw, so a direct write to the flag shows on the next repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SubscribeButton extends GestureView {
    
    boolean subscribed;
    private String label;
    
    public SubscribeButton(ItemListForm parent,int size, boolean isSubscribed, ViewListener owner, StyleConfig config) {
        super(owner, config);
        subscribed = isSubscribed;
        // Sets the label before setText() reads it below.
        updateLabel();
        setSize(size/2, Theme.getInstance().getTitleRowHeight());
        resetTextColor(-1);
        setFont(Theme.getInstance().labelFont);
        setText(label);
    }
    
    public final void setSubscribed(boolean o) {
        subscribed = o;
        updateLabel();
    }
    
    private void updateLabel() {
        if(subscribed) {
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
