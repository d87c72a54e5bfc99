/*
 * Key for that cache: a target width and height plus the source image, held through a
 * WeakReference so the key alone does not keep it reachable.
 */
package unnamed;

import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Image;

class ImageCacheKey {
	private int width;
	private int height;
	private WeakReference imageRef;
	private int hash;

	public ImageCacheKey(final NinePatchElement elm) {
		this(elm.bounds.width, elm.bounds.height, NinePatchElement.getSourceImage(elm));
	}

	private ImageCacheKey(final int width, final int height,
			final Image image) {
		super();
		this.width = width;
		this.height = height;
		this.imageRef = new WeakReference(image);
		// Height is shifted 16 bits above width and OR-ed with the image's hash; equals settles
		// collisions by comparing sizes and image identity.
		this.hash = width | height << 16 | image.hashCode();
	}

	public int hashCode() {
		return hash;
	}

	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (obj.getClass() != ImageCacheKey.class) {
			return false;
		} else if (((ImageCacheKey) (obj)).width == this.width && ((ImageCacheKey) (obj)).height == this.height && ((ImageCacheKey) (obj)).imageRef.get() == this.imageRef.get()) {
			return true;
		} else {
			return false;
		}
	}
}
