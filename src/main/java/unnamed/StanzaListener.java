package unnamed;

/**
 * Registered through MessageSession.setItemListener and receives each Stanza item.
 */
public interface StanzaListener {

  void onItem(final Stanza aItem);

}
