package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * ResultListScreen - Lists the feed entries as selectable rows.
 */
public final class ResultListScreen extends GestureCanvas implements GestureDispatcher {
		
	public Command actionCommand;
	private ScrollList menuList;
	private ListModel itemContainer;
	private FeedListScreen owner;
	
	/**
	 * Creates the screen.
	 */
	public ResultListScreen(FeedListScreen owner) {
		// Builds nothing yet; build() must run before dispatch or refresh, which
		// dereference menuList and itemContainer.
		super(false);
		this.owner = owner;
	}
		
	/**
	 * Completes the initialization of the screen.  This method will construct
	 * the entry list.
	 */
	public void build() {
		// Create LSK commands
		actionCommand =  new Command("", Command.BACK, 1);
		this.addCommand(actionCommand);
		
		// Enable gestures for canvas
		enableGestures();
		
		// Initialize root element size to screen size
		this.getRoot().setSize(FeedManager.getInstance().getScreenWidth(), 
									 FeedManager.getInstance().getScreenHeight());
		this.getRoot().setColor(Theme.getInstance().backgroundColor);

		Theme theme = Theme.getInstance();
		
		// Row height comes from the theme
		int optionHeight = theme.getItemHeight();
			
		// Create menu list and items
		itemContainer = new ListModel(optionHeight, 0);
		menuList = new ScrollList(2, itemContainer, this);		
		menuList.setSize(this.getRoot().bounds.width, this.getRoot().bounds.height);
		menuList.disableCycling(false);
		menuList.setSelectionHandler(this, GestureInteractiveZone.GESTURE_TAP);
		menuList.setVisible(true);
		Vector items = FeedManager.getInstance().getNamedValues();
		// A null or empty entry vector leaves the list with no rows.
		if (items != null && items.size() != 0) {
		for(int i=0;i<items.size(); i++) {
			itemContainer.append(new ResultItem(this, this.getRoot().bounds.width,(NamedValue) items.elementAt(i)));
			
		}
		}
		// Position the menu list and add it to the root
		menuList.setPosition(0,0);
		getRoot().addChild(menuList);
	}
	
	
	/**
	 * Dispatches a gesture event generated on a list item.
	 * 
	 * @param id the index of the item on which the gesture occurred
	 * @param c the component on which the gesture occurred
	 * @param x the x position of the gesture event
	 * @param y the y position of the gesture event
	 * @param event the gesture event
	 * 
	 * @return true if the gesture was consumed, false otherwise
	 */
	public boolean dispatch(int id, Component c, int x, int y, GestureEvent event){
		// Dispatch to GestureHandler if applicable
		if((c instanceof GestureHandler) &&
		   ((GestureHandler)c).handleGesture(x, y, event)){
			return true;
		}	
		
		// A tap no child handler consumed opens the tapped entry; id is the row index into
		// itemContainer, whose rows follow the order of the feed entries.
		if (event.getType() == GestureInteractiveZone.GESTURE_TAP) {
				NamedValue entry = ResultItem.getEntry((ResultItem) itemContainer.getItem(id));

				int categoryId = entry.value;
			
				// Entry id -2 opens its detail screen without a lookup
				if (categoryId == -2) {
					ScreenState.getCurrent().push(new ItemDetailScreen(-2));
				} else {
					// The detail screen opens directly only when the entry is known locally and
					// its category is not stale; otherwise the places are fetched first.
					if (FeedManager.getInstance().getItemsFor(categoryId) != null &&
						!ReaderService.getInstance().isCategoryStale(categoryId)) {
						ScreenState.getCurrent().push(new ItemDetailScreen(categoryId));
					} else {
						
						// Only country and city are checked; region is passed as returned, even if
						// null.
						if (ReaderService.getInstance().getCountry() != null &&
								ReaderService.getInstance().getCity() != null) {
							owner.showProgress();
							ReaderService.getInstance().fetchPlaces(
								ReaderService.getInstance().getCountry(),
								ReaderService.getInstance().getCity(),
								ReaderService.getInstance().getRegion(),
								categoryId,
								true);
						} else {
						owner.showProgress();
						// Without both country and city, the literal "-1" is sent for country,
						// city and region.
						ReaderService.getInstance().fetchPlaces("-1", "-1", "-1",
								categoryId,
								true);
						}}}
				
			// Every tap is reported as consumed, whichever branch ran.
			return true;
		}
		
		return false;
	}
	
	public void refresh() {
		super.refresh();
		menuList.resetSelection(null);
		menuList.refresh();
		if (menuList != null &&itemContainer != null) {
			for (int i = 0; i < itemContainer.size(); i++) {
				if (itemContainer.getItem(i) instanceof WidgetContainer) {
					((WidgetContainer)itemContainer.getItem(i)).refresh();
				}
			}
		}
			// After this the fields are null, so the screen needs build() again
			// before reuse.
			menuList = null;
			itemContainer = null;
		actionCommand = null;
	}
	

}
