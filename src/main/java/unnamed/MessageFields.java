/*
 * Reads a named field as string or text value and turns a null or whitespace-only value into null,
 * so callers test only for null.
 */
package unnamed;

public final class MessageFields
{
	public static final String readStringOrNull(String paramString, BinaryReader paramBinaryReader)
	{
		String str;
		
		if (StringUtil.isBlank(str = paramBinaryReader.readField(paramString).stringValue()))
			str = null;
		
		return str;
	}
	
	public static final String readTextOrNull(String paramString, BinaryReader paramBinaryReader)
	{
		String str;
		
		if (StringUtil.isBlank(str = paramBinaryReader.readField(paramString).textValue()))
			str = null;
		
		return str;
	}
}
