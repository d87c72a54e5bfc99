/*
 * Static helpers that open and close local message protocol connections. Both are synchronized on
 * the class, so an open and a close never run at the same time.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

public final class MessageConnections {
  private static final char[] QUOTED_CHARACTERS = {'&', '\"', '\'', '>', '<' };

  private static final String[] QUOTED_ENTITIES = {
    "&amp;",
    "&quot;",
    "&apos;",
    "&gt;",
    "&lt;"
  };

  public static synchronized LocalMessageProtocolConnection open(
      final String aUrl) throws IOException {
    LocalMessageProtocolConnection result;

    // Opens in read-write mode with timeouts enabled; the cast throws ClassCastException if the
    // URL yields another connection type.
    result = (LocalMessageProtocolConnection) Connector.open(aUrl, Connector.READ_WRITE, true);
    return result;
  }

  public static synchronized void close(final LocalMessageProtocolConnection aConnection) {
    if (aConnection != null) {
      try {
        aConnection.close();
      } catch (Exception e) { /* just ignore */
      }
    }
  }

}
