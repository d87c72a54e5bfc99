/*
 * Callbacks for open and close events, each carrying the affected TextKey.
 */
package unnamed;

public interface ChangeListener {

  void onOpened(final TextKey aKey);

  void onClosed(final TextKey aKey);

}
