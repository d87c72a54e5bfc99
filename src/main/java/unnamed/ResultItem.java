package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One row: left icon, truncated entry name, right icon, mirrored when the locale is right-to-left.
 */
final class ResultItem extends WidgetContainer {

	
	private NamedValue entry;

	/** Text label for entry */
	private TextElement textLabel;


	/** Icons on each side of the label */
	private ImageWidget leftIcon;
	private ImageWidget rightIcon;


	
	/**
	 * Creates a row for the given entry.
	 * @param owner the owning screen
	 * @param width the width of entry
	 * @param entry the entry being displayed
	 */
	public ResultItem(ResultListScreen owner,	// unused
						  int width, NamedValue entry) {
		// Set entry size based on width and height in theme
		this.setSize(width, Theme.getInstance().getItemHeight());
		this.entry = entry;
		this.setColor(Theme.getInstance().backgroundColor);

		Theme theme = Theme.getInstance();
		boolean rtl = LocaleState.getInstance().isRtl();

		// Create icons
		leftIcon = new ImageWidget(ScreenImages.getInstance().getImageById(8));
		leftIcon.setVisible(true);
		
		if (rtl) {
			rightIcon = new ImageWidget(ScreenImages.getInstance().getImageById(10));
		}
		else {
			rightIcon = new ImageWidget(ScreenImages.getInstance().getImageById(9));
		}
		rightIcon.setVisible(true);
		// Create and size label
		int labelWidth;
		String text;
		// Label width is the row width less both icons, three paddings and one gap, e.g. 240 - 20
		// - 20 - 12 - 6 = 182 for 20-pixel icons, padding 4 and gap 6.
		labelWidth = this.bounds.width - leftIcon.bounds.width - rightIcon.bounds.width
							- (theme.horizontalPadding*3) - theme.iconGap;
		// Truncating to labelWidth keeps the name from running under the icons.
		text = UiUtils.truncateText((entry).name,
											  theme.titleFont,
											  labelWidth);	
		if (rtl) {
			this.textLabel = new TextElement(theme.titleColor,  theme.titleFont,
					text,  this.bounds.width,  Graphics.RIGHT
							| Graphics.TOP);
			this.textLabel.setSize(labelWidth, textLabel.bounds.height);
		}
		else {
			this.textLabel = new TextElement(theme.titleColor,  theme.titleFont,
					text,  this.bounds.width,  Graphics.LEFT
							| Graphics.TOP);	
		}
		this.textLabel.setVisible(true);
		
		
		// Place label and icons within entry based on their size and alignment
		// and entry's size and padding
		if (rtl) {
			// Right-to-left swaps sides: the left icon sits at the right edge and the right icon
			// near the left edge.
			leftIcon.setPosition(this.bounds.width -  theme.horizontalPadding-leftIcon.bounds.width,
									   (this.bounds.height - leftIcon.bounds.height) / 2);
			textLabel.setPosition( theme.horizontalPadding + theme.iconGap + rightIcon.bounds.width,
									   (this.bounds.height-textLabel.bounds.height) / 2);
			rightIcon.setPosition(theme.iconGap,
									   (this.bounds.height - rightIcon.bounds.height) / 2);
		}
		else {
			leftIcon.setPosition( theme.horizontalPadding,
									   (this.bounds.height - leftIcon.bounds.height) / 2);
			// padding << 1 is two paddings: one before the icon and one between icon and label.
			textLabel.setPosition(leftIcon.bounds.width + (theme.horizontalPadding << 1),
									   (this.bounds.height-textLabel.bounds.height) / 2);
			rightIcon.setPosition(this.bounds.width-rightIcon.bounds.width - theme.iconGap,
									   (this.bounds.height - rightIcon.bounds.height) / 2);
		}
	

		// Add label and icons to entry container
		this.addChild(leftIcon);
		this.addChild(textLabel);
		this.addChild(rightIcon);
		this.setVisible(true);
	}
	
	
	/**
	 * Paints the entry and its bottom separator line.
	 */
	public void paint(Graphics g) {
		super.paint(g);		
		g.setColor(Theme.getInstance().dividerColor);
		// The separator is drawn on the last pixel row, inside the row's bounds.
		g.drawLine(0, this.bounds.height-1, this.bounds.width, this.bounds.height-1);
	}
	
	/**
	 * Drops icons, label and entry; getEntry returns null for this row afterwards.
	 */
	public void refresh() {
		super.refresh();
		if (leftIcon != null) {
			leftIcon.setImage(null);
			leftIcon = null;
		}
		if (rightIcon != null) {
			rightIcon.setImage(null);
			rightIcon = null;
		}
		textLabel = null;
		entry = null;
	}
	
	static NamedValue getEntry(ResultItem entry) {
		return entry.entry;
	}

	
}
