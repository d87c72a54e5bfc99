/*
 * Renders a nine-patch image stretched to the element's bounds. The source has a one-pixel marker
 * border, from which parseMarkers finds the stretchable span. drawNinePatch draws the four corners
 * unscaled and scales the edges and centre to fill the rest. With caching on, paint renders once
 * per size into an image shared through the static ImageCache and applies alpha per paint from
 * pixel arrays; without caching, each paint redraws from the source. parseMarkers and paint are
 * synchronized, so a new image cannot replace the source mid-paint.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NinePatchElement extends BaseElement {
	private Image source;
	private boolean useCache;
	private Image cachedImage;
	/**
	 * Stretch span in source coordinates: stretchLeft and stretchTop are the first marked pixel,
	 * stretchRight and stretchBottom one past the last.
	 */
	private int stretchLeft;
	private int stretchRight;
	private int stretchTop;
	private int stretchBottom;
	/**
	 * rgb holds the cached image's pixels and rgb2 their alpha-scaled copy; both are used only for
	 * partial alpha.
	 */
	private int[] rgb2;
	private int[] rgb;

	/**
	 * Shared by all instances, so elements with the same size and source image can reuse one
	 * rendered image.
	 */
	private static ImageCache imageCache;

	static {
		imageCache = new ImageCache();
	}

	public NinePatchElement(final boolean useCache) {
		this.stretchLeft = 0;
		this.stretchRight = 0;
		this.stretchTop = 0;
		this.stretchBottom = 0;

		this.useCache = useCache;
	}

	/**
	 * A null image clears the source, after which paint draws nothing. Otherwise the image is
	 * rejected with IllegalArgumentException when both marker rows, or both marker columns, lack
	 * any pixel whose ARGB value is non-zero.
	 */
	private synchronized void parseMarkers(final Image src) {
		source = src;
		cachedImage = null;
		rgb2 = null;
		rgb = null;
		if (src != null) {
			final int w = src.getWidth() - 2;
			final int[] data = new int[w];
			src.getRGB(data, 0, w, 1, 0, w, 1);
			stretchLeft = findFirstOpaque(data);
			if (stretchLeft == -1) {
				src.getRGB(data, 0, w, 1, src.getHeight() - 1, w, 1);
				stretchLeft = findFirstOpaque(data);
			}
			stretchRight = findLastOpaque(data);
			if (stretchLeft == -1 || stretchRight == -1) {
				throw new IllegalArgumentException("Invalid top/bottom marker");
			}
			final int h = src.getHeight() - 2;
			final int[] data2 = new int[h];
			src.getRGB(data2, 0, 1, 0, 1, 1, h);
			stretchTop = findFirstOpaque(data2);
			if (stretchTop == -1) {
				src.getRGB(data2, 0, 1, src.getWidth() - 1, 1, 1, h);
				stretchTop = findFirstOpaque(data2);
			}
			stretchBottom = findLastOpaque(data2);
			if (stretchTop == -1 || stretchBottom == -1) {
				throw new IllegalArgumentException("Invalid left/right marker");
			}
		}
		onShow();
	}

	/**
	 * transform 0 uses the image as is. Other transforms first draw it into a transparent copy, so
	 * the markers are parsed from the rotated or mirrored result; quarter turns swap width and
	 * height.
	 */
	public final void setRotatedImage(final Image src, final int transform) {
		if (transform == 0) {
			parseMarkers(src);
			return;
		}
		final int w;
		final int h;
		if (transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_ROT270 || transform == Sprite.TRANS_MIRROR_ROT270 || transform == Sprite.TRANS_MIRROR_ROT90) {
			w = src.getHeight();
			h = src.getWidth();
		} else {
			w = src.getWidth();
			h = src.getHeight();
		}
		final Image img = DirectUtils.createImage(w, h, 0);
		final Graphics g = img.getGraphics();
		g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), transform, 0, 0, Graphics.TOP | Graphics.LEFT);
		parseMarkers(img);
	}

	/**
	 * Returns the source position of the first non-zero pixel: array index i is source position
	 * i+1 because reading started at 1. Returns -1 when there is none.
	 */
	private static int findFirstOpaque(final int[] pixels) {
		for (int i = 0; i < pixels.length; ++i) {
			if (pixels[i] != 0) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Returns one past the last non-zero pixel (i+2) as an exclusive end. For a 10-pixel-wide
	 * source marked at x 3–5, stretchLeft is 3 and stretchRight 6.
	 */
	private static int findLastOpaque(final int[] pixels) {
		for (int i = pixels.length - 1; i >= 0; --i) {
			if (pixels[i] != 0) {
				return i + 2;
			}
		}
		return -1;
	}

	public final synchronized void paint(final Graphics g) {
		super.paint(g);

		if (this.source == null || super.alpha <= 0) {
			return;
		}

		final int w = super.bounds.width;
		final int h = super.bounds.height;
		if (w <= 0 || h <= 0) {
			return;
		}

		if (this.useCache) {

			// Rebuild only when there is no image yet or the bounds have changed since it was
			// made.
			if (this.cachedImage == null
					|| this.cachedImage.getWidth() != w
					|| this.cachedImage.getHeight() != h) {

				// Get image from cache
				final ImageCache cache = imageCache;
				// The lookup key comes from the current bounds and source. Entries are WeakImage
				// wrappers whose reference may come back null, in which case the stale entry is
				// removed.
				final WeakImage ref = (WeakImage) cache.entries.get(new ImageCacheKey(this));
				final Image img;
				if (ref != null) {
					if (ref.imageRef.get() != null) {
						// Cache hit
						img = (Image) ref.imageRef.get();
					} else {
						// Image was collected; drop the stale entry
						cache.entries.remove(new ImageCacheKey(this));
						img = null;
					}
				} else {
					img = null;
				}
				this.cachedImage = img;
				this.rgb = null;

				if (this.cachedImage == null) {
					this.cachedImage = DirectUtils.createImage(w, h, 0);
					imageCache.entries.put(
							new ImageCacheKey(this),
							new WeakImage(cachedImage));
				}

				// The nine-patch is drawn into the chosen image whether it came from the cache or
				// was just created. Alpha is not applied here because drawNinePatch skips it when
				// caching.
				drawNinePatch(this.cachedImage.getGraphics(), w, h);
			}

			// For partial alpha, the pixels are read into rgb once per rebuild and scaled into
			// rgb2 on every paint. At full or zero alpha both arrays are dropped and the cached
			// image is drawn directly.
			if (this.useCache) {
				int alpha = this.alpha;
				// 100 is full opacity.
				if (this.cachedImage != null
						&& alpha > 0 && alpha < 100) {
					// Arrays are sized to the image and filled once per rebuild; e.g. a 20×10
					// image gives two 200-int arrays.
					if (this.rgb == null) {
						final int w2 = this.cachedImage.getWidth();
						final int h2 = this.cachedImage.getHeight();
						this.rgb = new int[w2 * h2];
						this.rgb2 = new int[w2 * h2];
						this.cachedImage.getRGB(this.rgb, 0, w2, 0, 0, w2, h2);
					}
					UiUtils.scaleAlphaArray(this.rgb, this.rgb2, alpha);
				} else {
					this.rgb = null;
					this.rgb2 = null;
				}
			}
			if (this.rgb2 != null) {
				g.drawRGB(this.rgb2, 0, w, 0, 0, w, h, true);
			} else {
				if (this.cachedImage != null) {
					g.drawImage(this.cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
			}

		} else {
			drawNinePatch(g, w, h);
		}
	}

	/**
	 * Source coordinates start at 1 to skip the marker border. A 10-pixel-wide source with
	 * stretchLeft 3 and stretchRight 6 gives imgSL 2, imgCW 3 and imgSR 3. Drawn 20 wide, that
	 * makes centerW 15, and the right column starts at x 17.
	 */
	private void drawNinePatch(final Graphics g, final int w, final int h) {
		Image src = source;
		if (!useCache) {
			int alpha = super.alpha;
			if (alpha <= 0) {
				return;
			}
			if (alpha < 100) {
				src = UiUtils.scaleImageAlpha(source, alpha);
			}
		}
		final int sourceW = source.getWidth();
		final int sourceH = source.getHeight();
		final int imgSL = stretchLeft - 1;
		final int imgSR = sourceW - stretchRight - 1;
		final int imgST = stretchTop - 1;
		final int imgSB = sourceH - stretchBottom - 1;
		final int imgCW = stretchRight - stretchLeft;
		final int imgCH = stretchBottom - stretchTop;
		final int centerW = w - imgSL - imgSR;
		final int centerH = h - imgST - imgSB;
		if (imgSL > 0 && imgST > 0) { // draw upper-left corner
			g.drawRegion(src, 1, 1, imgSL, imgST, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (imgSR > 0 && imgST > 0) { // draw upper-right corner
			g.drawRegion(src, stretchRight, 1, imgSR, imgST, 0, imgSL + centerW, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (imgSL > 0 && imgSB > 0) { // draw lower-left corner
			g.drawRegion(src, 1, stretchBottom, imgSL, imgSB, 0, 0, imgST + centerH, Graphics.TOP | Graphics.LEFT);
		}
		if (imgSR > 0 && imgSB > 0) { // draw lower-right corner
			g.drawRegion(src, stretchRight, stretchBottom, imgSR, imgSB, 0, imgSL + centerW, imgST + centerH, Graphics.TOP | Graphics.LEFT);
		}
		// Each edge and the centre are copied into a temporary image before scaling, so only that
		// region is stretched.
		if (imgST > 0) { // draw top
			Image img = DirectUtils.createImage(imgCW, imgST, 0);
			Graphics ig = img.getGraphics();
			ig.drawRegion(src, stretchLeft, 1, imgCW, imgST, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
			img = scaleImage(img, centerW, imgST);
			g.drawImage(img, imgSL, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (imgSB > 0) { // draw bottom
			Image img = DirectUtils.createImage(imgCW, imgSB, 0);
			Graphics ig = img.getGraphics();
			ig.drawRegion(src, stretchLeft, stretchBottom, imgCW, imgSB, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
			img = scaleImage(img, centerW, imgSB);
			g.drawImage(img, imgSL, imgST + centerH, Graphics.TOP | Graphics.LEFT);
		}
		if (imgSL > 0) { // draw left
			Image img = DirectUtils.createImage(imgSL, imgCH, 0);
			Graphics ig = img.getGraphics();
			ig.drawRegion(src, 1, stretchTop, imgSL, imgCH, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
			img = scaleImage(img, imgSL, centerH);
			g.drawImage(img, 0, imgST, Graphics.TOP | Graphics.LEFT);
		}
		if (imgSR > 0) { // draw right
			Image img = DirectUtils.createImage(imgSR, imgCH, 0);
			Graphics ig = img.getGraphics();
			ig.drawRegion(src, stretchRight, stretchTop, imgSR, imgCH, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
			img = scaleImage(img, imgSR, centerH);
			g.drawImage(img, imgSL + centerW, imgST, Graphics.TOP | Graphics.LEFT);
		}
		{ // draw center
			Image img = DirectUtils.createImage(imgCW, imgCH, 0);
			Graphics ig = img.getGraphics();
			ig.drawRegion(src, stretchLeft, stretchTop, imgCW, imgCH, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
			img = scaleImage(img, centerW, centerH);
			g.drawImage(img, imgSL, imgST, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static Image scaleImage(final Image source, final int w, final int h) {
		return GestureSelector.scaleImage(source, w, h, 255);
	}

	static Image getSourceImage(final NinePatchElement elm) {
		return elm.source;
	}
}
