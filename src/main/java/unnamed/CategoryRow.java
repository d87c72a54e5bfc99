package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* package */final class CategoryRow extends WidgetContainer {
	/** Button image reference (left). */
	private ImageWidget leftButton;
	
	/** Button image reference (right). */
	private ImageWidget rightButton;
	
	/** Title label. */
	private TextElement label;
	
	/** Displayed item. */
	private NamedValue message;
	
	/** Constructor.*/
	public CategoryRow(final SearchForm screen, final int width, final NamedValue message) {		
		// Set bar dimensions and item reference.
		setSize(width, Theme.getInstance().getItemHeight());
		// The label text is read from this.message.name below, so a null message throws a
		// NullPointerException during construction.
		this.message = message;
		
		// Add background item.
		setColor(Theme.getInstance().backgroundColor);
		
		// Load theme and application data.
		final Theme theme = Theme.getInstance();
		final ScreenImages cache = ScreenImages.getInstance();
		final boolean rtl = LocaleState.getInstance().isRtl();
		
		// Load left button image. Set the image always visible.
		leftButton = new ImageWidget(cache.getImageById(8));
		leftButton.setVisible(true);
		
		// Load right button image. Set the image always visible.
		rightButton = new ImageWidget(cache.getImageById(rtl ? 10 : 9));
		rightButton.setVisible(true);
		
		// Create title label. The string is truncated to fit between the icons. 
		final int labelWidth = bounds.width - leftButton.bounds.width - rightButton.bounds.width - 3 * theme.horizontalPadding - theme.iconGap;
		// Width left between the two icons, e.g. 240 - 24 - 24 - 3*4 - 2 = 178 for a 240 px bar,
		// 24 px icons, margin 4 and textGap 2.
		final String labelText = UiUtils.truncateText(this.message.name, theme.titleFont, labelWidth);
		if (rtl) {
			// In RTL the label is narrowed to labelWidth after construction, so right-aligned text
			// ends inside the space between the icons; the LTR label keeps the full bar width.
			label = new TextElement(theme.titleColor, theme.titleFont, labelText, bounds.width, Graphics.TOP | Graphics.RIGHT);
			label.setSize(labelWidth, label.bounds.height);
		} else {
			label = new TextElement(theme.titleColor, theme.titleFont, labelText, bounds.width, Graphics.TOP | Graphics.LEFT);
		}
		label.setVisible(true);
		
		// Positions use the final icon and label sizes, so layout runs only after all three
		// widgets exist. Each is centred vertically, e.g. (40 - 24) / 2 = 8 for a 24 px icon in a
		// 40 px bar.
		if (rtl) {
			// Button layout
			leftButton.setPosition(bounds.width - theme.horizontalPadding - leftButton.bounds.width, (bounds.height - leftButton.bounds.height) / 2);
			// RTL mirrors the layout: leftButton sits at the right edge, rightButton at the left,
			// and the label starts just past rightButton.
			label.setPosition(theme.horizontalPadding + theme.iconGap + rightButton.bounds.width, (bounds.height - label.bounds.height) / 2);
			rightButton.setPosition(theme.iconGap, (bounds.height - rightButton.bounds.height) / 2);
		} else {
			// Button layout
			leftButton.setPosition(theme.horizontalPadding, (bounds.height - leftButton.bounds.height) / 2);
			// The label starts one margin past the left icon, e.g. x = 24 + 2*4 = 32.
			label.setPosition(leftButton.bounds.width + theme.horizontalPadding * 2, (bounds.height - label.bounds.height) / 2);
			rightButton.setPosition(bounds.width - rightButton.bounds.width - theme.iconGap, (bounds.height - rightButton.bounds.height) / 2);
		}
		
		// Add child elements.
		addChild(leftButton);
		addChild(label);
		addChild(rightButton);
		
		// Set visibility state.
		setVisible(true);
	}
	
	/** {@inheritDoc}*/
	public final void paint(final Graphics g) {
		// Call superclass and draw dividing line.
		super.paint(g);
		final int width = bounds.width;
		// The last pixel row inside the bar; it is drawn after super.paint so the divider lies
		// over the children.
		final int y = bounds.height - 1;
		g.setColor(Theme.getInstance().dividerColor);
		g.drawLine(0, y, width, y);
	}
	
	/** {@inheritDoc} Dispose child views.*/
	public final void refresh() {
		// Fields are nulled after release, and the null checks make a second refresh() a no-op for
		// the buttons.
		super.refresh();
		
		// Free images.
		if (leftButton != null) {
			leftButton.setImage((Image) null);
			leftButton = null;
		}
		
		if (rightButton != null) {
			rightButton.setImage((Image) null);
			rightButton = null;
		}
		
		label = null;
		message = null;
	}

	static NamedValue getMessage(CategoryRow bar) {
		return bar.message;
	}
}
