package unnamed;

/**
 * Registered through MessageSession.setItemsListener and receives the Subscription children as one
 * array.
 */
public interface ItemsListener {

  void onItems(final Subscription[] aChildren);

}
