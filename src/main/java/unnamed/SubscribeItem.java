package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Subscribe toggle. The label is recomputed on every paint, so it follows subscribed even when the
 * field is set directly.
 */
final class SubscribeItem extends GestureView {

    boolean subscribed;
    private String label;

    public final void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        this.fireAction();
    }

    private void fireAction() {
        if (this.subscribed) {
            label = "Remove";
        } else {
            label = "Subscribe";
        }
    }

    public final void paint(Graphics g) {
        fireAction();
        loadClass(label);
        super.paint(g);
    }
}
