package unnamed;

/**
 * Told the connection status of the push session: 2 online, -1 lost.
 */
public interface NetworkListener {

  void onNetworkEvent(int event);

}
