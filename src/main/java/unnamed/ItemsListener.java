package unnamed;

/**
 * Registered through MessageSession.setSubscribedChannelsListener and receives the Subscription children as one
 * array.
 */
public interface ItemsListener {

  void onItems(final Subscription[] aChildren);

}
