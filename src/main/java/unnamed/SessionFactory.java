/*
 * Creates and initializes the client behind a MessageSession, retrying failed connections while a
 * notifications MIDlet suite is installed. The result of that lookup is cached in
 * notificationsState.
 */
package unnamed;

import com.nokia.mid.impl.jms.core.MIDletRegistry;

import java.io.IOException;

public final class SessionFactory {
  private static int notificationsState = 0;

  private SessionFactory() {
    // must never be called
  }

  public static MessageSession connect(final String aAppName, final String aVendor)
      throws MbException {
    MessageSession result;
    OmbClient client;
    long start;

    start = System.currentTimeMillis();
    client = null;
    // Retries every 10 seconds for up to 60 seconds only when the suite is present. Otherwise the
    // first IOException ends the loop and connect throws MbException(10).
    do {
      try {
        client = new OmbClient(aAppName, aVendor);
        client.initVersion();
        break;
      } catch (IOException e) {
        if (hasNotificationsSuite()) {
          client.close();
          client = null;
          try {
            Thread.sleep(10000L);
          } catch (InterruptedException ie) { /* just ignore */ }
        } else {
          client.close();
          client = null;
          break;
        }
      }
    } while (client == null && ((System.currentTimeMillis()) - start < 60000L));
    if (client == null) {
      throw new MbException(10);
    }
    try {
      client.initialize();
      result = client;
    } catch (MbException e) {
      // Closes the client before rethrowing, so the caller never gets a session whose initialize
      // failed.
      client.close();
      throw e;
    }
    return result;
  }

  private static final boolean hasNotificationsSuite() {
    MIDletRegistry registry;
    // 0 means not yet checked, 1 means installed, and 2 means absent or the lookup failed.
    if (notificationsState == 0) {
      try {
        registry = MIDletRegistry.getMIDletRegistry();
        notificationsState = (registry.findMIDletSuite("Nokia", "Notifications") != null) ? 1
            : 2;
      } catch (Exception e) {
        notificationsState = 2;
      }
    }
    return notificationsState == 1;
  }

}
