/*
 * Displays an Image and sizes the widget to it; a rotation or mirror is baked into a new image by
 * drawing the source through a Sprite transform.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageWidget extends BaseElement {

    private int transform = 0;
    private Image transformed;
    private Image source;
    private int[] pixels;

    public ImageWidget() {
        super();
    }

    public ImageWidget(Image image) {
        this();
        this.setImage(image);
    }

    /**
     * A null image keeps the previous size; the cached transformed image is dropped and onShow
     * runs only when the reference changes, so setting the same image again does neither.
     */
    public final void setImage(Image image) {
        boolean changed = image != this.source;
        this.source = image;
        if (image != null) {
            this.setSize(image.getWidth(), image.getHeight());
        }
        this.pixels = null;
        if (changed) {
            this.transformed = null;
            this.onShow();
        }
    }

    public final void setTransformedImage(Image image, int transform) {
        if (transform == 0) {
            this.setImage(image);
        } else {
            int width;
            int height;
            // These four transforms swap the axes, so a 30x10 image under TRANS_ROT90 needs a
            // 10x30 target.
            if (transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_ROT270 || transform == Sprite.TRANS_MIRROR_ROT270 || transform == Sprite.TRANS_MIRROR_ROT90) {
                width = image.getHeight();
                height = image.getWidth();
            } else {
                width = image.getWidth();
                height = image.getHeight();
            }
            Image rotated = DirectUtils.createImage(width, height, 0);
            Graphics g = rotated.getGraphics();
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The pre-transformed image replaces the source, so painting needs no transform.
            this.setImage(rotated);
        }
    }

    /**
     * The background is always filled; the image is drawn at the widget origin only while alpha is
     * positive, preferring transformed over source.
     */
    public final void paint(Graphics graphics) {
        this.fillBackground(graphics);
        Image img = this.source;
        if (this.transformed != null) {
            img = this.transformed;
        }
        if (this.alpha > 0) {
            if (img != null) {
                graphics.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
