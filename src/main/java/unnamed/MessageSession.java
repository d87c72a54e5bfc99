package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * SessionFactory.connect returns an instance that is already initialized. Listeners are attached
 * through the setters below.
 */
public interface MessageSession {

  void disconnect() throws MbException;

  TextKey subscribeChannel(final ResourcePath aPath, final String aToMod) throws MbException;

  TextKey unsubscribeChannel(final ResourcePath aPath, final String aToMod) throws MbException;

  TextKey retrieveSubscribedChannels() throws MbException;

  void setErrorHandler(final ErrorListener aListener);

  void setItemListener(final StanzaListener aListener);

  void setItemsListener(final ItemsListener aListener);

  void setSessionListener(final ChangeListener aListener);

  void setStateListener(final NetworkListener aListener);

  void initialize(final MIDlet aMidlet, final String aChatEntryPoint) throws MbException;

  void close();
  
  public void setEnabled(boolean enabled);

}
