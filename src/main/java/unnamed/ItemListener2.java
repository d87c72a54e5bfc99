package unnamed;

/**
 * Registered through MessageSession.setItemListener and receives each Stanza item.
 */
public interface ItemListener2 {

  void onItem(final Stanza aItem);

}
