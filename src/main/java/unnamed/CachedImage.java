/*
 * Keeps an offscreen image of a component for a ScrollList and repaints it lazily: configure sets
 * the slot index, the component and the image kind and marks it dirty, and getImage renders only
 * while dirty. reset drops the image as well, while invalidate keeps it for reuse by the next
 * render. A static helper samples a cubic Bezier curve as y against evenly spaced x.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CachedImage {

    public ScrollList source;
    public Image image;
    public int index;
    public Component bounds;
    public boolean accelerated;
    public boolean dirty;
    public boolean visible;

    /**
     * controls holds four points as x,y pairs in indices 0 to 7. x is sampled from controls[0]
     * toward the end point's x, controls[6], in sampleCount equal steps, and the end value itself
     * is not sampled.
     * With 0 and 1 and 4 samples, x = 0, 0.25, 0.5, 0.75.
     */
    public static float[] sampleCubicBezier(float[] controls, int sampleCount) {
        float[] values = new float[sampleCount];
        float controlStart = controls[0];
        float controlEnd = controls[controls.length - 2];
        // Step between samples; 4 samples over 0..1 give a step of 0.25.
        float delta = (controlEnd - controlStart) / (float) sampleCount;
        float x, t, intervalLow, intervalHigh, t2, t3, mt, mt2, mt3, low, high;
        // Bisection stops once the curve's x is within this distance of the target.
        float epsilon = 0.00001f;

        for (int i = 0; i < sampleCount; i++) {
            x = controlStart + i * delta;
            intervalLow = x - epsilon;
            intervalHigh = x + epsilon;
            low = 0.0f;
            high = 1.0f;
            t = 0.5f;
            mt = 1.0f - t;
            t2 = t * t;
            t3 = t * t2;
            mt2 = mt * mt;
            mt3 = mt * mt2;

            // Bisection for the curve parameter whose x value matches x
            for (int z = 0; z < 50; z++) {
                t = (low + high) / 2.0f;
                t2 = t * t;
                t3 = t * t2;
                mt = 1.0f - t;
                mt2 = mt * mt;
                mt3 = mt * mt2;
                float value = mt3 * controls[0] + 3.0f * mt2 * t * controls[2] + 3.0f * mt * t2 * controls[4] + t3 * controls[6];
                if ((intervalLow <= value) && (value <= intervalHigh)) {
                    break;
                }
                // Narrowing assumes the curve's x grows with t on 0..1, so a value above x means t
                // lies lower.
                if (value > x) {
                    high = t;
                } else {
                    low = t;
                }
            }

            // y uses the last t tried; after 50 halvings without a match, this is the final
            // midpoint.
            values[i] = mt3 * controls[1] + 3.0f * mt2 * t * controls[3] + 3.0f * mt * t2 * controls[5] + t3 * controls[7];
        }

        return values;
    }

    public CachedImage() {
    }

    public CachedImage(ScrollList source) {
        this.source = source;
        // Only this constructor sets visible; the no-argument one leaves it false.
        visible = true;
        reset();
    }

    public void reset() {
        image = null;
        bounds = null;
        index = -1;
        dirty = true;
    }

    public void invalidate() {
        dirty = true;
        this.index = -1;
        this.bounds = null;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void configure(int index, Component bounds, boolean accelerated) {
        this.accelerated = accelerated;
        this.index = index;
        this.bounds = bounds;
        dirty = true;
    }

    public void render() {
        // bounds must have been set by configure. A new image is allocated when there is none, the
        // list layout is not ready or the component size changed; otherwise the old image is
        // reused.
        if (image == null || !ScrollList.isLayoutReady(source) || ((bounds.getWidth2() != image.getWidth()) || (bounds.getHeight2() != image.getHeight()))) {
            if (accelerated) {
                image = DirectUtils.createImage(bounds.getWidth2(), bounds.getHeight2(), 0);
            } else {
                image = Image.createImage(bounds.getWidth2(), bounds.getHeight2());
            }
        }
        Graphics g = image.getGraphics();
        // A reused image is painted over without being cleared first.
        bounds.paint(g);
        dirty = false;
    }

    public Image getImage() {
        if (this.dirty) {
            render();
        }
        return image;
    }
}
