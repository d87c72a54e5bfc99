package unnamed;

/**
 * Registered through MessageSession.setPubSubListener and receives each Stanza item.
 */
public interface StanzaListener {

  void onItem(final Stanza aItem);

}
