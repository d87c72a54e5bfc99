/*
 * String helpers: percentEncode escapes chosen characters, isBlank tests for null or
 * whitespace-only text, and splitPath splits on '/'.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil
{
	private static final String[] DAY_NAMES = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	private static final String[] MONTH_NAMES = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private static final char[] WS = { 32, 9, 10, 13 };

	private static final boolean LOCAL_PROVIDER = "+11111111111".equals(System.getProperty("wireless.messaging.sms.smsc"));

	// Probes for optional APIs; the results are not kept.
	static
	{
		try
		{
			Class.forName("javax.microedition.io.file.FileConnection");
		}
		catch (Throwable localThrowable1)
		{
		}
		try
		{
			Class.forName("java.security.Signature");
		}
		catch (Throwable localThrowable2)
		{
		}
		try
		{
			Class.forName("org.xml.sax.helpers.DefaultHandler");
		}
		catch (Throwable localThrowable3)
		{
		}
	}

	private StringUtil()
	{
	}

	/**
	 * Replaces every occurrence of each given char with "%" and uppercase hex, e.g. '%' -> "%25",
	 * '\n' -> "%0A"; a char above 0xFF has no such escape and is kept. Null input returns null.
	 */
	public static String percentEncode(String paramString, char[] paramArrayOfChar)
	{
		if (paramString == null)
			return null;

		for (int i = 0; i < paramArrayOfChar.length; i++)
		{
			int j = 0;
			String str = null;

			// The escape is built once per character on its first match; j then skips the inserted
			// text so the '%' of "%25" is not matched again, e.g. "a%b%" becomes "a%25b%25".
			while ((j = paramString.indexOf(paramArrayOfChar[i], j)) != -1)
			{
				if (str == null)
				{
					if ((str = Integer.toHexString(paramArrayOfChar[i]).toUpperCase()).length() == 1)
						str = "%" + "0" + str;
					else if (str.length() <= 2)
						str = "%" + str;
					else
						break;
				}

				paramString = paramString.substring(0, j) + str + paramString.substring(j + 1);

				j += str.length();
			}

		}

		return paramString;
	}

	/**
	 * trim drops every char at or below ' ', so tabs and line breaks also count as blank.
	 */
	public static boolean isBlank(String paramString)
	{
		return (paramString == null) || (paramString.trim().length() == 0);
	}

	/**
	 * Keeps empty pieces, e.g. "a//b/" gives "a", "", "b" and ""; a string without '/' gives one
	 * element holding the whole string.
	 */
	public static String[] splitPath(String paramString)
	{
		Vector localVector = new Vector();

		int i = 0;
		int j;
		int k;

		for (k = 0; (j = paramString.indexOf(47, k)) >= 0; k = j + 1)
			localVector.addElement(paramString.substring(k, j));

		localVector.addElement(paramString.substring(k));

		String[] arrayOfString = new String[localVector.size()];

		localVector.copyInto(arrayOfString);

		return arrayOfString;
	}
}
