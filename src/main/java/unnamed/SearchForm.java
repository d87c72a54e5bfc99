package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.ui.TextEditor;
import com.nokia.mid.ui.TextEditorListener;
import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * SearchForm - Search field with a suggestion menu above the entry list.
 */
public final class SearchForm extends GestureCanvas
							   implements ActionListener, EditorFocusListener, GestureDispatcher,ScrollListener,TextEditorListener {
		
	
	public Command okCommand;
	public Command clearCommand;

	private SearchButton suggestionMenu;
	
	
	/** Owner screen for search field actions */
	private SearchScreen owner;
	/**
	 * SearchRepaintThread repaints only while this is true; it is set at the end of
	 * build() and cleared first in refresh.
	 */
	private volatile boolean ready = false;

	/** Background box behind the search field */
	private BaseElement searchBar;

	/** Entry list */
	private ScrollList menuList;
	private ListModel itemContainer;
	
	/** Search text editor element*/
	private TextEditorElement searchField;
	
	/** Hint text */
	private String hintText;

	/** Search editor hidden state */
	private boolean hidden=false;

	/** Whether the canvas was shrunk by an on-screen keypad */
	private boolean wasShrunk=false;
	
	/** Canvas gap */
	private int gap = Theme.getInstance().titleGap;

	/** Display scale factor */
	private int scale = Theme.getInstance().scale;
	
	/**
	 * Creates the search screen.
	 */
	public SearchForm(SearchScreen owner) {
		super(false);
		this.owner = owner;
	}
		
	/**
	 * Completes the initialization of the screen.  This method will construct
	 * the entry list, the search field and the suggestion menu.
	 */
	public void build() {
		okCommand =  new Command("", Command.BACK, 1);
		clearCommand = new Command("Clear", Command.BACK, 1);
		updateCommands(true);
		// Enable gestures for canvas
		enableGestures();
		
		// Initialize root element size to screen size
		this.getRoot().setSize(FeedManager.getInstance().getScreenWidth(),
									 FeedManager.getInstance().getScreenHeight());
		
		this.getRoot().setColor(Theme.getInstance().backgroundColor);

		// Row height comes from the theme
		int optionHeight = Theme.getInstance().getItemHeight();
		itemContainer = new ListModel(optionHeight, 0);
		menuList = new ScrollList(2, itemContainer, this);
		menuList.setScrollListener(this);
		menuList.disableCycling(false);
		menuList.setSelectionHandler(this, GestureInteractiveZone.GESTURE_TAP);
		menuList.setVisible(true);
		Vector items = FeedManager.getInstance().getNamedValues();

		if (items != null && items.size() != 0) {
		for(int i=0;i<items.size(); i++) {
			itemContainer.append(new CategoryRow(this, this.getRoot().bounds.width,(NamedValue) items.elementAt(i)));
			
		}
		}
		
		// Create text editor for search
		int editorWidth = this.getRoot().bounds.width - 10 * scale;
		searchField = new TextEditorElement(null,
				  editorWidth,
				  1,
				  50,
					TextField.NON_PREDICTIVE,
				  this);
		searchBar = new BaseElement();
		searchBar.setVisible(true);
		searchBar.setSize(editorWidth, Theme.getInstance().labelFont.getHeight() + 12);
		searchBar.setColor(Theme.getInstance().titleColor);
		
		searchBar.setPosition(5 * scale, gap);
		// Centres the editor in the bar, e.g. a 32-pixel bar and 20-pixel editor give y = gap + 6.
		searchField.setPosition(5 * scale, gap + (searchBar.bounds.height - searchField.editor.getHeight())/2);

		// Create hint text
		buildHintText();
		
		// Initialize editor
		searchField.editor.setBackgroundColor(Theme.getInstance().titleColor);
		searchField.editor.setForegroundColor(Theme.getInstance().subtitleColor);
		// The hint is real editor content; onEditorFocused and onAction compare against
		// hintText to tell it from typed text.
		searchField.editor.setContent(hintText);
		searchField.listener = this;
		searchField.editor.setTextEditorListener(this);
		
		// Add search field to container
			this.getRoot().addChild(searchBar);
			this.getRoot().addChild(searchField);
		
		int width=this.getRoot().bounds.width;
		
		// Style with the images of the suggestion menu
		Image bkgImg = GestureHandle.loadImage("/selection_bg_up.png");
		Image selImg = GestureHandle.loadImage("/selection_bg_down.png");
		
		StyleConfig styleconfig = new StyleConfig();
		styleconfig.normalImage = bkgImg;
		styleconfig.focusImage = selImg;
		styleconfig.ninePatch = true;
		
		// Menu item size is taken from the unselected image, so that image must load.
		styleconfig.itemWidth = bkgImg.getWidth();
		styleconfig.itemHeight = bkgImg.getHeight();
		
		//Creating the suggestion Menu
		suggestionMenu = new SearchButton(this, width, this, styleconfig);
		setMenuShown(false);
		// With the menu hidden, the list fills the height below the bar and one gap.
		menuList.setSize(this.getRoot().bounds.width, this.getRoot().bounds.height -searchBar.bounds.height-1*gap);
		menuList.setPosition(0,searchBar.bounds.height+1 * gap);
		getRoot().addChild(menuList);
		// Set before the thread starts so its first check passes.
		ready = true;
		new SearchRepaintThread(this).start();
	}


	/**
	 * Updates command set for LSK
	 */
	public void updateCommands(boolean empty) {
		// On devices flagged as having no keyboard, non-empty input leaves the command set
		// unchanged.
		if (empty) {
			this.removeCommand(clearCommand);
			this.addCommand(okCommand);
		} else if (!ReaderMIDlet.getInstance().isNoKeyboard()) {
			this.removeCommand(okCommand);
			this.addCommand(clearCommand);
		}
	}
	
	/**
	 * Shows or hides the suggestion menu.
	 * 
	 * @param shown boolean where true will show the menu and false will hide it
	 */
	private void setMenuShown(boolean shown) {
		// The visibility checks make repeated calls harmless; the menu is added or removed only on
		// a state change, while notifyChanged always runs.
		if (shown && !suggestionMenu.visible) {
				// Show menu
				suggestionMenu.setVisible(true);
				suggestionMenu.setActionListener(this);
				
				
				suggestionMenu.setPosition((this.getRoot().bounds.width -suggestionMenu.bounds.width) /2, searchBar.bounds.height + 2*gap);
				this.getRoot().addChild(suggestionMenu);
				// With the menu shown, the list moves down by the menu height plus a second gap.
				menuList.setSize(this.getRoot().bounds.width, this.getRoot().bounds.height -searchBar.bounds.height- suggestionMenu.bounds.height-2*gap);
				menuList.setPosition(0, searchBar.bounds.height+suggestionMenu.bounds.height+2*gap);
		} else if (!shown && suggestionMenu.visible) {
				// Hide menu
				suggestionMenu.setVisible(false);
				suggestionMenu.setActionListener(null);
				this.getRoot().removeChild(suggestionMenu);
				menuList.setSize(this.getRoot().bounds.width, this.getRoot().bounds.height - searchBar.bounds.height-1*gap);
				menuList.setPosition(0, searchBar.bounds.height+1 * gap);
		}
		this.notifyChanged();
	}
	public boolean dispatch(int id, Component c, int x, int y, GestureEvent event){
		// Dispatch to GestureHandler if applicable
		if((c instanceof GestureHandler) &&
		   ((GestureHandler)c).handleGesture(x, y, event)){
			return true;
		}	
		if (event.getType() == GestureInteractiveZone.GESTURE_TAP) {
			
			// Same tap rules as the result list, but with no special case for entry id -2.
			if (FeedManager.getInstance().getItemsFor(CategoryRow.getMessage((CategoryRow) itemContainer.getItem(id)).value) != null &&
				!ReaderService.getInstance().isCategoryStale(CategoryRow.getMessage((CategoryRow) itemContainer.getItem(id)).value)) {
				
				ScreenState.getCurrent().push(new ItemDetailScreen(CategoryRow.getMessage((CategoryRow) itemContainer.getItem(id)).value));
					
				}
			else {
					if (ReaderService.getInstance().getCountry() != null &&
							ReaderService.getInstance().getCity() != null) {
								owner.showProgress();
									ReaderService.getInstance().fetchPlaces(
										ReaderService.getInstance().getCountry(),
										ReaderService.getInstance().getCity(),
										ReaderService.getInstance().getRegion(),
										CategoryRow.getMessage((CategoryRow) itemContainer.getItem(id)).value,
									true);
					} else {
					owner.showProgress();
					ReaderService.getInstance().fetchPlaces("-1", "-1", "-1",
							CategoryRow.getMessage((CategoryRow) itemContainer.getItem(id)).value,
							true);
					}}
			return true;
		}
		
		return false;
	}
	/**
	 * Resets the editor to show the hint text
	 */
	public void resetSearchHint() {
		updateCommands(true);
		searchField.editor.setForegroundColor(Theme.getInstance().subtitleColor);
		searchField.editor.setContent(hintText);
		searchField.editor.setFocus(false);
		setMenuShown(false);
	}
	public void reloadItems() {
		FeedManager.getInstance().buildNamedValues(FeedManager.getInstance().getNamedValues());
		Vector items = FeedManager.getInstance().getNamedValues();
		// Rows are rebuilt from scratch from the current entries.
		itemContainer.clear();
		if (items != null && items.size() != 0) {
		for(int i=0;i<items.size(); i++) {
			itemContainer.append(new CategoryRow(this, this.getRoot().bounds.width,(NamedValue) items.elementAt(i)));
			
		}
		}
	}
	public void setHidden(boolean hidden) {
		this.hidden = !hidden;
		if (this.hidden) {
			searchField.editor.setParent(null);
		} else {
			searchField.editor.setParent(this);
		}
		this.notifyChanged();
		this.serviceRepaints();
	}

	public void refocusSearch() {
		searchField.editor.setParent(null);
		searchField.editor.setParent(this);
	}
	/**
	 * Releases the screen's elements; clearing the ready flag stops the refresh thread.
	 */
	public void refresh() {
		// Cleared first so the refresh thread's loop ends; it may still call notifyChanged once
		// after its current sleep.
		ready = false;
		super.refresh();
		if (searchField != null) {
			searchField.editor.setParent(null);
			searchField.setParent(null);
			searchField.listener = null;
			searchField.editor.setTextEditorListener(null);
			searchField = null;
		}
		searchBar = null;
		menuList.resetSelection(null);
		menuList.refresh();
		if (menuList != null && itemContainer != null) {
			for (int i = 0; i < itemContainer.size(); i++) {
				if (itemContainer.getItem(i) instanceof WidgetContainer) {
					((WidgetContainer)itemContainer.getItem(i)).refresh();
				}
			}
		}
			menuList = null;
			itemContainer = null;
			suggestionMenu.refresh();
			suggestionMenu = null;
			okCommand = null;
	}
	
	/**
	 * Runs the search when the suggestion menu is activated.
	 * 
	 * @param source the GestureView on which the action occurred
	 */
	public void onAction(GestureView source) {
		if (source instanceof SearchButton) {
			// Get current text value
			String value = searchField.editor.getContent();
			// Start a search if the text is neither empty nor the hint
			if (!value.equalsIgnoreCase("") && 
				!value.equalsIgnoreCase(hintText)) {

					owner.showProgress();
				if (ReaderService.getInstance().getCountry() != null &&
						ReaderService.getInstance().getCity() != null) {
					ReaderService.getInstance().searchSources(
							ReaderService.getInstance().getCountry(),
							ReaderService.getInstance().getCity(),
						value);} else {
					ReaderService.getInstance().searchSources("-1","-1",value);
					
				}

			} else {
				// Display empty message
				SearchScreen screen = (SearchScreen) ScreenState.getCurrent();
				screen.showEmptyPrompt();
			}
		}
	}

	/**
	 * Clears the last character in the search textbox
	 */
	public void deleteLastChar() {
		int currLength = searchField.editor.size();
		if (searchField.editor.hasFocus()) {
			// With focus but no text, backspace restores the hint instead of deleting.
			if (currLength > 0) {
				// Reduce length
				searchField.editor.delete(currLength - 1, 1);
				// Called directly so the commands and suggestion menu follow the shortened text.
				inputAction(searchField.editor, 1);
				if (searchField.editor.size() == 0) {
					updateCommands(true);
				}
			} else if (currLength == 0) {
				resetSearchHint();
				updateCommands(true);
			} 
		}
	}

	/**
	 * Responds to input in the search editor.
	 * 
	 * @param editor the TextEditor being modified
	 * @param event the type of event to handle
	 */
	public void inputAction(TextEditor editor, int event) {
		if (searchField.editor.hasFocus()) {
			// The clear command appears only once text exists, but any focused input shows the
			// menu.
			if (searchField.editor.size() > 0) {
				// Update cancel to clear
				updateCommands(false);
			}
			
			// Setup search editor
			searchField.editor.setForegroundColor(Theme.getInstance().backgroundColor);
		    
			setMenuShown(true);
		}
	}
	
	/**
	 * Clears hint text when editor receives focus. 
	 * 
	 * @param component the Component that received focus
	 */
	public void onEditorFocused(Component component) {
		if (component instanceof TextEditorElement) {
			// Only content equal to the hint is cleared, so typed text survives refocusing.
			if (searchField.editor.hasFocus() && searchField.editor.getContent().equalsIgnoreCase(hintText)) {
				// Clear hint text and reposition cursor
				searchField.editor.setContent("");
				searchField.editor.setCaret(0);
			}
		}
	}
	
	/**
	 * Paints the search display, or a plain background while hidden.
	 * 
	 * @param g the Graphics object to paint to
	 */
	protected void paint(Graphics g) {
		// While hidden, super.paint is skipped and only a plain background is filled.
		if (!hidden) {
			searchBar.setVisible(true);
			super.paint(g);
	
			// Add editor to display if needed. 
			if (searchField != null && !searchField.editor.isVisible()) {
				searchField.setVisible(true);
			}
		} else if (hidden) {
			// Remove editor from display if needed. 
			if (searchField != null && searchField.editor.isVisible()) {
				searchBar.setVisible(false);
				searchField.setVisible(false);
			}
			g.setColor(Theme.getInstance().backgroundColor);
			g.fillRect(0, 0, this.getRoot().bounds.width, this.getRoot().bounds.height);
		}
	}
	
	/**
	 * Builds the hint text, centred in the editor with leading spaces.
	 */
	private void buildHintText() {
		String hint = "Search";
		String hintSpace = " ";
		int fieldWidth = searchField.editor.getWidth();
		int hintWidth = searchField.editor.getFont().stringWidth(hint);
		int singleSpaceWidth = searchField.editor.getFont().stringWidth(hintSpace);
		// Half the free width in spaces, rounded down: field 200, hint 50, space 4 gives 150 / 2 /
		// 4 = 18. A hint wider than the field gives no spaces; a zero-width space throws
		// ArithmeticException.
		int spaceCount = (fieldWidth - hintWidth) / 2 / singleSpaceWidth;
		
		String space = "";
		for (int i = 0; i < spaceCount; i++) {
			space = space + hintSpace; 
		}
		
		hintText = space + hint;
	}


	/**
	 * Called to notify that the Canvas size has changed. This will be used for
	 * devices that shrink the editor on display key pad.
	 * 
	 * @param w the new width of the Canvas
	 * @param h the new height of the Canvas
	 */
	protected void sizeChanged(int w, int h) {
		// Only on devices without a keyboard: a height below the screen height marks an on-screen
		// keypad; returning to full height afterwards restores the hint.
		if (ReaderMIDlet.getInstance().isNoKeyboard()) {
			if (h < FeedManager.getInstance().getScreenHeight()) {
				wasShrunk = true;
			} else if (wasShrunk) {
				resetSearchHint();
				wasShrunk = false;
			}
		}
	}

	/**
	 * Resets the editor to the hint text if it is currently focused.
	 */
	public void scrollChanged() {
		if (searchField.editor.hasFocus()) {
			resetSearchHint();
		}
	}
	/**
	 * Lets SearchRepaintThread read the private ready flag.
	 */
	static boolean isReady (SearchForm scr) {
		return scr.ready;
	}




}
