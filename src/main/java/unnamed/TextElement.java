/*
 * Wraps text to a width and draws it, in its own colour, over the base background. layoutText
 * wraps the text and may resize the element. layoutLines turns alignment, bounds and line widths
 * into line positions, and runs again after each size or alignment change. setFont must come
 * before any text layout.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Base class for text elements. */
public class TextElement extends BaseElement {
	private String[] lines;
	private int[] lineWidths;
	private Font font;
	private int color2;
	private int lineHeight; // Line height cache
	private int alignment;

	/**
	 * Line positions computed by layoutLines and read by both paint methods.
	 */
	private int[] lineX;
	private int lineTop;
	private int lineAnchor;

	public TextElement() {
		this.lines = null;
		this.lineWidths = null;
		this.font = null;
		this.color2 = 0;
		this.lineHeight = 0;
		this.alignment = Graphics.TOP | Graphics.HCENTER;
	}

	public TextElement(final int textColor, final Font font, final String text,
			final int width, final int alignment) {
		this.lines = null;
		this.lineWidths = null;
		this.font = null;
		this.color2 = 0;
		this.lineHeight = 0;
		this.alignment = (Graphics.TOP | Graphics.HCENTER);

		this.alignment = alignment;
		// Height 1 is a placeholder; with non-null text, layoutText resizes the element to the
		// wrapped size.
		setSize(width, 1);
		setFont(font);
		this.color2 = textColor;
		layoutText(text, width, true);
	}

	public final void setAlignment(final int alignment) {
		this.alignment = alignment;
		layoutLines();
	}

	public final void setTextColor(final int textColor) {
		color2 = textColor;
	}

	public final void setFont(final Font font) {
		this.font = font;
		lineHeight = font.getHeight();
	}

	/**
	 * A width of -1 reuses the current bounds width, which must be above 0. A width of -2 uses the
	 * unwrapped text width, and anything below -2 is rejected. With setSize, the bounds become the
	 * widest line by lines × font height; e.g. 3 lines at height 14 give 42.
	 */
	private void layoutText(String text, int width, final boolean setSize) {
		if (font == null) {
			throw new IllegalStateException("Font not set");
		}
		if (width == -1) {
			width = super.bounds.width;
			if (width <= 0) {
				throw new IllegalStateException("Element width is less or equal to 0");
			}
		} else if (width == -2 && text != null) {
			width = font.stringWidth(text);
		} else if (width < -2) {
			throw new IllegalArgumentException();
		}
		if (text != null) {
			final String[] lines = UiUtils.wrapText(text, font, width, 0);
			this.lines = lines;
			this.lineWidths = new int[lines.length];
			width = UiUtils.maxStringWidth(font, this.lines, this.lineWidths);
			if (setSize) {
				setSize(width, this.lines.length * font.getHeight());
			}
		} else {
			lines = null;
			lineWidths = null;
		}
		layoutLines();
	}

	public final void setText(final String text) {
		layoutText(text, -1, false);
	}

	/**
	 * Every size change re-runs layoutLines, so alignment offsets follow the new bounds.
	 */
	public final void setSize(final int width, final int height) {
		super.setSize(width, height);
		layoutLines();
	}

	public void paint(final Graphics graphics) {
		super.paint(graphics);
		final int alpha = super.alpha;
		if (lines == null || alpha <= 0) {
			return;
		}
		final DirectGraphics g2 = DirectUtils.getDirectGraphics(graphics);
		if (alpha == 100) {
			g2.setARGBColor(color2);
		} else {
			g2.setARGBColor(UiUtils.scaleArgbAlpha(color2, alpha));
		}
		graphics.setFont(font);
		int y = lineTop;
		for (int i = 0; i < lines.length; ++i) {
			graphics.drawString(lines[i], lineX[i], y, lineAnchor);
			y += lineHeight;
		}

	}

	public final void paintClipped(final Graphics graphics) {
		super.paint(graphics);
		final int alpha = super.alpha;
		if (lines == null || alpha <= 0) {
			return;
		}
		final DirectGraphics g2 = DirectUtils.getDirectGraphics(graphics);
		if (alpha == 100) {
			g2.setARGBColor(color2);
		} else {
			g2.setARGBColor(UiUtils.scaleArgbAlpha(color2, alpha));
		}
		graphics.setFont(font);
		int y = lineTop;
		final int height = this.font.getHeight();
		final int clipY = graphics.getClipY();
		final int clipHeight = graphics.getClipHeight();
		int drawY = 0;
		int drawnHeight = 0;
		for (int i = 0; i < lines.length; ++i) {
			drawY += height;
			if (drawY > clipY) {
				graphics.drawString(lines[i], lineX[i], y, lineAnchor);
				drawnHeight += height;
			}
			if (drawnHeight > clipHeight + height) {
				break;
			}
			y += height;
		}

	}

	private void layoutLines() {
		if (lines == null || lines.length == 0) {
			onShow();
			return;
		}
		final int w = super.bounds.width;
		final int h = super.bounds.height;
		lineTop = 0;

		// TOP is tested first, so it wins over BOTTOM or VCENTER, and with none of them lineTop
		// stays 0. For height 50 and two 15-pixel lines, BOTTOM gives 20 and VCENTER 10.
		if ((alignment & Graphics.TOP) > 0) {
			lineTop = 0;
		} else if ((alignment & Graphics.BOTTOM) > 0) {
			lineTop = h - lines.length * lineHeight;
		} else if ((alignment & Graphics.VCENTER) > 0) {
			lineTop = (h - lines.length * lineHeight) / 2;
		}

		lineAnchor = Graphics.TOP;
		// RIGHT-aligned lines are anchored at their right edge, so x = w lines them up; all other
		// modes anchor on the left.
		if ((alignment & Graphics.RIGHT) > 0) {
			lineAnchor |= Graphics.RIGHT;
		} else {
			lineAnchor |= Graphics.LEFT;
		}

		lineX = new int[lineWidths.length];

		for (int i = 0; i < lines.length; ++i) {

			// HCENTER centres each line by its own width; e.g. w 100 and a line width of 60 give x
			// 20. With no horizontal flag the entry stays 0.
			if ((alignment & Graphics.HCENTER) > 0) {
				lineX[i] = (w - lineWidths[i]) / 2;
			} else if ((alignment & Graphics.LEFT) > 0) {
				lineX[i] = 0;
			} else if ((alignment & Graphics.RIGHT) > 0) {
				lineX[i] = w;
			}

		}

		onShow();
	}
}
