/*
 * Contract for a messaging session. The channel subscribe, unsubscribe and listing calls each
 * return a TextKey and may throw MbException, and a listener is set separately for each kind of
 * event. SessionFactory.connect returns OmbClient instances as sessions.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public interface MessageSession {

  void disconnect() throws MbException;

  TextKey subscribeChannel(final ResourcePath aPath, final String aToMod) throws MbException;

  TextKey unsubscribeChannel(final ResourcePath aPath, final String aToMod) throws MbException;

  TextKey retrieveSubscribedChannels() throws MbException;

  void setPointToPointListener(final ErrorListener aListener);

  void setPubSubListener(final StanzaListener aListener);

  void setSubscribedChannelsListener(final ItemsListener aListener);

  void setResultListener(final ChangeListener aListener);

  void setConnectionStatusListener(final NetworkListener aListener);

  void initialize(final MIDlet aMidlet, final String aEpkPath) throws MbException;

  void close();
  
  public void setWakeUp(boolean enabled);

}
