/*
 * A half-width gesture view whose text is always the fixed hint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SearchButton extends GestureView {
	private String hint = "Search";
	
	public SearchButton(final SearchForm screen, final int width, final ViewListener listener, final StyleConfig style) {
		super(listener, style);
		
		// The height is the title font height plus 6 pixels.
		setSize(width/2, Theme.getInstance().titleFont.getHeight() + 5 + 1);
		resetTextColor(-1);
		setFont(Theme.getInstance().titleFont);
		setText(hint);
	}
	
	public final void paint(final Graphics g) {

		// The hint is set again before each paint, so any other text set on the view is replaced
		// when it is drawn.
		setText(hint);
		super.paint(g);
	}
}
