/*
 * Holds the Hashtable NinePatchElement shares as its rendered-image cache.
 */
package unnamed;

import java.util.Hashtable;

final class ImageCache {
	Hashtable entries;

	public ImageCache() {
		super();
		this.entries = new Hashtable();
	}
}
