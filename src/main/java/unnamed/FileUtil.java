package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil
{
	private static final char PATH_SEPARATOR = System.getProperty("file.separator").charAt(0);
	
	private FileUtil()
	{
	
	}
	
	/**
	 * Ignores null and discards any exception from close, so it can sit in finally blocks without
	 * hiding the first error.
	 */
	public static void closeQuietly(Connection paramConnection)
	{
		try
		{
			if (paramConnection != null)
				paramConnection.close();
		}
		catch (Exception localException)
		{
		}
	}
	
	public static void closeQuietly(InputStream paramInputStream)
	{
		try
		{
			if (paramInputStream != null)
				paramInputStream.close();
		}
		catch (Exception localException)
		{
		}
	}
	
	public static void closeQuietly(OutputStream paramOutputStream)
	{
		try
		{
			if (paramOutputStream != null)
				paramOutputStream.close();
		}
		catch (Exception localException)
		{
		}
	}
	
	private static final String SCHEME_FILE = "file://";
	
	public static String toFileUrl(String paramString)
	{
		if ((paramString == null) || (paramString.trim().length() == 0))
			return null;
		
		paramString = paramString.replace('\\', '/');
		
		if ((paramString.length() < SCHEME_FILE.length()) || (!paramString.substring(0, SCHEME_FILE.length()).equals(SCHEME_FILE)))
			paramString = SCHEME_FILE + paramString;
		
		return paramString;
	}
	
	public static final String toPath(String paramString)
	{
		return toPath(paramString, false);
	}
	
	public static final String toPath(String paramString, boolean paramBoolean)
	{
		if ((paramString != null) && (paramString.startsWith(SCHEME_FILE)))
		{
			paramString = paramString.substring(SCHEME_FILE.length());
			
			if ((paramBoolean) && (paramString.startsWith("/")))
				return paramString.substring(1);
		}
		else if ((paramBoolean) && (paramString.startsWith("/")))
			return paramString.substring(1);
		
		return paramString;
	}
	
	/**
	 * Counts the non-null names listed; an empty directory gives 0, and a missing path, a
	 * non-directory or an IOException gives -1.
	 */
	public static int countEntries(String paramString)
	{
		int i = 0;
		
		FileConnection localFileConnection = null;
		
		try
		{
			localFileConnection = (FileConnection) Connector.open(toFileUrl(paramString));
			
			if ((localFileConnection.exists()) && (localFileConnection.isDirectory()))
			{
				Enumeration localEnumeration = localFileConnection.list();
				
				while (localEnumeration.hasMoreElements())
					if (localEnumeration.nextElement() != null)
						i++;
			}
			else
			{
				i = -1;
			}
		}
		catch (IOException localIOException)
		{
			i = -1;
		}
		finally
		{
			closeQuietly(localFileConnection);
		}
		
		return i;
	}
	
	public static void deleteFile(String paramString)
	{
		deleteFileAt(toFileUrl(paramString));
	}
	
	/**
	 * Takes an already-built URL; a missing file is left alone and any IOException is swallowed.
	 */
	private static void deleteFileAt(String paramString)
	{
		if (paramString == null)
			return;
		
		FileConnection localFileConnection;
		
		localFileConnection = null;
		
		try
		{
			localFileConnection = openFileChecked(paramString);
			
			if (localFileConnection.exists())
				localFileConnection.delete();
		}
		catch (IOException localIOException)
		{
		}
		finally
		{
			closeQuietly(localFileConnection);
		}
	}
	
	private static FileConnection openFileChecked(String paramString) throws IOException
	{
		// Each '%' is escaped as "%25" before opening, e.g. "a%b" -> "a%25b".
		return (FileConnection) Connector.open(StringUtil.percentEncode(paramString, new char[]
		{ 0x25 }), Connector.READ_WRITE);
	}
	
	public static FileConnection openFileConnection(String paramString) throws IOException
	{
		return openFileChecked(paramString);
	}
	
	/**
	 * Depth-first: entries ending in '/' recurse, others are deleted as files, each by appending
	 * the name to this directory's URL, and only then is the directory itself removed. Returns
	 * true only after a directory was deleted; a plain file is untouched and gives false, as does
	 * an IOException. Child results are not checked.
	 */
	public static boolean deleteTree(String paramString)
	{
		FileConnection localFileConnection;
		
		localFileConnection = null;
		
		try
		{
			localFileConnection = openFileChecked(paramString);
			
			if (localFileConnection.isDirectory())
			{
				String str1 = localFileConnection.getURL();
				Enumeration localEnumeration = localFileConnection.list();
				
				while (localEnumeration.hasMoreElements())
				{
					String str2;
					
					if ((str2 = (String) localEnumeration.nextElement()).endsWith("/"))
						deleteTree(str1 + str2);
					else
						deleteFileAt(str1 + str2);
				}
				
				localFileConnection.delete();
				return true;
			}
		}
		catch (IOException localIOException)
		{
			return false;
		}
		finally
		{
			closeQuietly(localFileConnection);
		}
		
		return false;
	}
}
