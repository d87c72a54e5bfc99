/*
 * Base visual element holding bounds, a parent link, padding, an optional background colour and an
 * alpha on a 0–100 scale. When painted while visible, it fills its bounds with that colour. The
 * fill is drawn at 0,0 with the bounds' width and height, so position is not applied here.
 * Subclasses extend paint and setSize, and call onShow to drop the image that paint2 blits.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Base class for elements. */
public class BaseElement implements Refreshable, Visual, Component {
	public Rectangle bounds;
	public boolean visible = false;
	/**
	 * Opacity on a 0–100 scale: 100 draws at full strength, and 0 or below skips drawing.
	 */
	int alpha = 100;
	public Component parent;

	/**
	 * Set by setColor; until then fillBackground draws nothing.
	 */
	private boolean hasColor;
	private int color;
	private boolean dirty;
	private Image image;
	private boolean locked;
	private int padTop;
	private int padLeft;
	private int padBottom;
	private int padRight;

	public final boolean isReady() {
		return false;
	}

	public final boolean isVisible2() {
		return false;
	}

	public final boolean paint2(final Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
			return true;
		}
		return false;
	}

	public BaseElement() {
		this(0, 0);
	}

	/**
	 * Writes the size through bounds.setSize directly, so an overriding setSize in a subclass does
	 * not run while the subclass is still unconstructed.
	 */
	public BaseElement(final int width, final int height) {
		bounds = new Rectangle(0, 0, 1, 1);
		hasColor = false;
		color = 0;
	
		parent = null;
		dirty = false;
	
		bounds.setSize(width, height);
	}

	public void refresh() {
		image = null;
	}

	public final void onShow() {
		image = null;
	}

	/** Hook called after the position changes. */
	public void onHide() {
	}

	public void setColor(final int clr) {
		color = clr;
		hasColor = true;
	}

	public final int getWidth2() {
		return bounds.width;
	}

	public final int getHeight2() {
		return bounds.height;
	}

	public final int getX() {
		return bounds.x;
	}

	public final int getY() {
		return bounds.y;
	}

	public final boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean isVisible) {
		this.visible = isVisible;
	}

	public final void setPosition(final int x, final int y) {
		bounds.x = x;
		bounds.y = y;
		onHide();
	}

	/**
	 * The image is kept only while its dimensions still match; e.g. a 40×20 image survives
	 * setSize(40, 20) but is dropped by setSize(40, 21).
	 */
	public void setSize(final int width, final int height) {
		bounds.setSize(width, height);
	
		if (image != null) {
			if (image.getWidth() != width || image.getHeight() != height) {
				image = null;
			}
		}
	}

	public void paint(final Graphics graphics) {
		// visible starts false, so nothing is filled until setVisible(true).
		if (!visible) {
			return;
		}
		fillBackground(graphics);
	}

	public final Component getParent() {
		return parent;
	}

	public final void setParent(final Component canvas) {
		this.parent = canvas;
	}

	public final void fillBackground(final Graphics graphics) {
		if (!hasColor || alpha <= 0 || bounds.width <= 0 || bounds.height <= 0) {
			return;
		}
		// Plain setColor is used only for full alpha with an opaque colour (top byte 255); any
		// translucency goes through DirectGraphics.setARGBColor so the alpha channel is honoured.
		if (alpha == 100 && (color >>> 24) == 255) {
			graphics.setColor(color);
		} else {
			final DirectGraphics g2 = DirectUtils.getDirectGraphics(graphics);
			if (alpha == 100) {
				g2.setARGBColor(color);
			} else {
				g2.setARGBColor(UiUtils.scaleArgbAlpha(color, alpha));
			}
		}
		graphics.fillRect(0, 0, bounds.width, bounds.height);
	}

	public final void setPadding(final int top, final int right, final int bottom, final int left) {
		padTop = top;
		padBottom = bottom;
		padRight = right;
		padLeft = left;
	}

	public final int getPaddingTop() {
		return padTop;
	}

	public final int getPaddingRight() {
		return padRight;
	}

	public final int getPaddingBottom() {
		return padBottom;
	}

	public final int getPaddingLeft() {
		return padLeft;
	}
}
