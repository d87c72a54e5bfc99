package unnamed;

/** Bookshelf item listener. */
public interface ItemListener {
	/** Perform open command for an item.
	 * @param item Selected item entry.*/
	void onOpen(final FeedEntry item);
	
	/** Perform close command for an item.
	 * @param item Selected item entry.*/
	void onClose(final FeedEntry item);
}
