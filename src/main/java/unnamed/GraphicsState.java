/*
 * Saves a Graphics translation and clip into six ints and puts them back; restore is meaningful
 * only after save.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsState {
	private int[] state;

	public GraphicsState() {
		this.state = new int[6];
	}

	public final void save(final Graphics graphics) {
		state[0] = graphics.getTranslateX();
		state[1] = graphics.getTranslateY();
		state[2] = graphics.getClipX();
		state[3] = graphics.getClipY();
		state[4] = graphics.getClipWidth();
		state[5] = graphics.getClipHeight();
	}

	public final void restore(final Graphics graphics) {
		// translate is relative, so the difference to the saved origin is applied.
		graphics.translate(state[0] - graphics.getTranslateX(), state[1] - graphics.getTranslateY());
		graphics.setClip(state[2], state[3], state[4], state[5]);
	}
}
