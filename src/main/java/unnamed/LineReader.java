/*
 * Reads text lines from a byte stream decoded with the given encoding, over a PrefetchInputStream
 * built with argument 100. readLine ends a line at each CR or LF, so "a\r\nb" yields "a", then "",
 * then "b", then null at end of stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class LineReader extends InputStreamReader
{
	public LineReader(InputStream paramInputStream, String paramEnc) throws UnsupportedEncodingException
	{
		super(new PrefetchInputStream(paramInputStream, 100), paramEnc);
	}

	public final String readLine() throws IOException
	{
		StringBuffer localStringBuffer = null;

		boolean eol = false;

		while (eol == false)
		{
			int c;

			if ((c = read()) == -1)
			{
				if ((localStringBuffer == null) || (localStringBuffer.length() == 0))
					return null;

				eol = true;
			}
			else if ((c == 10) || (c == 13))
				eol = true;
			else
			{
				if (localStringBuffer == null)
					localStringBuffer = new StringBuffer();

				localStringBuffer.append((char) c);
			}
		}

		return localStringBuffer != null ? localStringBuffer.toString() : "";
	}
}
