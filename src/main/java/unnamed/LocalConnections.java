/*
 * Opens and closes local message protocol connections through Connector; both methods are
 * synchronized on the class, so an open and a close never run at the same time.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class LocalConnections
{
	private static char[] xmlChars = new char[]
										   { 38, 34, 39, 62, 60 };

	private static String[] xmlEntities = new String[]
												{ "&amp;", "&quot;", "&apos;", "&gt;", "&lt;" };
	
	/*
	 * Opens a local message protocol connection in READ_WRITE mode with
	 * timeouts enabled.
	 */

	public static synchronized LocalMessageProtocolConnection openConnection(String service) throws IOException
	{
		return (LocalMessageProtocolConnection) Connector.open(service, Connector.READ_WRITE, true);
	}

	/**
	 * A null connection is ignored and any exception raised while closing is swallowed.
	 */
	public static synchronized void closeConnection(LocalMessageProtocolConnection paramMessageConnection)
	{
		try
		{
			if (paramMessageConnection != null)
				paramMessageConnection.close();
		}
		catch (Exception localException)
		{
		}
	}
}
