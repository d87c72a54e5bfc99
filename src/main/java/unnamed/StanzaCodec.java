/*
 * Encodes and decodes named fields of channel messages over BinaryWriter and BinaryReader:
 * subscription and affiliation lists, destinations, payloads, channel configuration, channel paths
 * and message or application ids. Where a write and a read method exist for the same data, the
 * reader consumes fields in exactly the order and under the names the writer emits, so changing
 * one side needs the other changed too. Several readers turn blank string or text values into
 * null.
 */
package unnamed;

import java.io.IOException;

public final class StanzaCodec
{
	private StanzaCodec()
	{ /* empty */
	}
	
	/**
	 * Writes list_len, then jid, application, to_mod and state per subscription; a null array is
	 * written as an empty list. The count is narrowed to short, so more than 32767 entries would
	 * wrap.
	 */
	public static void writeItems(BinaryWriter paramBinaryWriter, Subscription[] paramArrayOfSubscription)
	{
		if (paramArrayOfSubscription == null)
		{
			paramBinaryWriter.writeShort("list_len", (short) 0);
			return;
		}
		paramBinaryWriter.writeShort("list_len", (short) paramArrayOfSubscription.length);
		
		for (int i = 0; i < paramArrayOfSubscription.length; i++)
		{
			Subscription localSubscription = paramArrayOfSubscription[i];
			OmbClient.writeNodeId("jid", paramBinaryWriter, localSubscription.subscriber);
			paramBinaryWriter.writeText("application", localSubscription.appName);
			paramBinaryWriter.writeText("to_mod", localSubscription.module);
			paramBinaryWriter.writeShort("state", localSubscription.state);
		}
	}
	
	/**
	 * Reads one entry in the order writeItems emits it and attaches the caller's channel path
	 * instead of reading one.
	 */
	public static Subscription readItem(BinaryReader paramBinaryReader, ResourcePath paramChannelPath)
	{
		Jid localJid = OmbClient.readNodeId("jid", paramBinaryReader);
		
		String str1 = paramBinaryReader.readField("application").textValue();
		
		String str2 = paramBinaryReader.readField("to_mod").textValue();
		
		short s = paramBinaryReader.readField("state").shortValue();
		
		return new Subscription(localJid, str1, str2, s, paramChannelPath);
	}
	
	/**
	 * Like the two-argument form, but reads a channel_path field after state.
	 */
	public static Subscription readItem(BinaryReader paramBinaryReader)
	{
		Jid localJid = OmbClient.readNodeId("jid", paramBinaryReader);
		
		String str1 = paramBinaryReader.readField("application").textValue();
		
		String str2 = paramBinaryReader.readField("to_mod").textValue();
		
		short s = paramBinaryReader.readField("state").shortValue();
		
		ResourcePath localResourcePath = readChannelPath(paramBinaryReader);
		
		return new Subscription(localJid, str1, str2, s, localResourcePath);
	}
	
	/**
	 * Reads channel_path, then name (blank becomes null), then type, whose int value is narrowed
	 * to short.
	 */
	public static Destination readTypedEntry(BinaryReader paramBinaryReader)
	{
		ResourcePath localResourcePath = readChannelPath(paramBinaryReader);
		String str = MessageFields.readStringOrNull("name", paramBinaryReader);
		
		short s = (short) paramBinaryReader.readField("type").intValue();
		return new Destination(localResourcePath, str, s);
	}
	
	/**
	 * Same shape as writeItems: list_len, then jid and affiliation_type per entry, with null
	 * written as length 0.
	 */
	public static void writeAffiliations(BinaryWriter paramBinaryWriter, Affiliation[] paramArrayOfAffiliation)
	{
		if (paramArrayOfAffiliation == null)
		{
			paramBinaryWriter.writeShort("list_len", (short) 0);
			return;
		}
		paramBinaryWriter.writeShort("list_len", (short) paramArrayOfAffiliation.length);
		
		for (int i = 0; i < paramArrayOfAffiliation.length; i++)
		{
			Affiliation localAffiliation = paramArrayOfAffiliation[i];
			OmbClient.writeNodeId("jid", paramBinaryWriter, localAffiliation.jid);
			paramBinaryWriter.writeShort("affiliation_type", localAffiliation.type);
		}
	}
	
	public static Affiliation readAffiliation(BinaryReader paramBinaryReader)
	{
		Jid localJid = OmbClient.readNodeId("jid", paramBinaryReader);
		
		short s = paramBinaryReader.readField("affiliation_type").shortValue();
		return new Affiliation(localJid, s);
	}
	
	/**
	 * When haspayload is false no further fields are read and null is returned; otherwise content,
	 * type and encoding are read in that order.
	 */
	public static MessagePayload readPayload(BinaryReader paramBinaryReader)
	{
		MessagePayload localMessagePayload = null;
		
		if (paramBinaryReader.readField("haspayload").booleanValue())
		{
			String str1 = paramBinaryReader.readField("content").stringValue();
			String str2 = paramBinaryReader.readField("type").stringValue();
			String str3 = paramBinaryReader.readField("encoding").stringValue();
			localMessagePayload = new MessagePayload(str1, str2, str3);
		}
		return localMessagePayload;
	}
	
	/**
	 * readChannelConfig reads the fields back in this same order.
	 */
	public static void writeChannelConfig(BinaryWriter paramBinaryWriter, ChannelConfig paramChannelConfig)
	{
		paramBinaryWriter.startStruct("channel_conf");
		paramBinaryWriter.writeShort("type", paramChannelConfig.type);
		paramBinaryWriter.writeString("title", paramChannelConfig.title);
		paramBinaryWriter.writeString("description", paramChannelConfig.description);
		paramBinaryWriter.writeShort("pub_access_model", paramChannelConfig.pubAccessModel);
		paramBinaryWriter.writeShort("sub_access_model", paramChannelConfig.subAccessModel);
		paramBinaryWriter.writeStringArray("publish_apps", paramChannelConfig.publishApps);
		paramBinaryWriter.writeStringArray("blocked_apps", paramChannelConfig.blockedApps);
		paramBinaryWriter.writeStringArray("subscribe_apps", paramChannelConfig.subscribeApps);
		paramBinaryWriter.endStruct();
	}
	
	/**
	 * Opens the channel_conf struct with readTypedField, passes the type to
	 * ChannelConfig.validateType before storing it, reads the three app arrays with arrayValue(10)
	 * and closes with endStruct after the last field. Blank title or description become null.
	 */
	public static ChannelConfig readChannelConfig(BinaryReader paramBinaryReader) throws IOException, ParseException
	{
		ChannelConfig localChannelConfig = new ChannelConfig();
		paramBinaryReader.readTypedField("channel_conf", 14);
		short s1 = paramBinaryReader.readField("type").shortValue();
		ChannelConfig.validateType(s1);
		localChannelConfig.type = s1;
		String str = MessageFields.readStringOrNull("title", paramBinaryReader);
		localChannelConfig.title = str;
		str = MessageFields.readStringOrNull("description", paramBinaryReader);
		localChannelConfig.description = str;
		short s2 = paramBinaryReader.readField("pub_access_model").shortValue();
		localChannelConfig.validate();
		localChannelConfig.pubAccessModel = s2;
		short s3 = paramBinaryReader.readField("sub_access_model").shortValue();
		localChannelConfig.validate();
		localChannelConfig.subAccessModel = s3;
		String[] arrayOfString1 = (String[]) paramBinaryReader.readField("publish_apps").arrayValue(10);
		localChannelConfig.publishApps = arrayOfString1;
		String[] arrayOfString2 = (String[]) paramBinaryReader.readField("blocked_apps").arrayValue(10);
		localChannelConfig.blockedApps = arrayOfString2;
		String[] arrayOfString3 = (String[]) paramBinaryReader.readField("subscribe_apps").arrayValue(10);
		localChannelConfig.subscribeApps = arrayOfString3;
		paramBinaryReader.endStruct();
		return localChannelConfig;
	}
	
	/**
	 * The path travels as its string form; readChannelPath rebuilds it with the ResourcePath
	 * string constructor.
	 */
	public static final void writeChannelPath(BinaryWriter paramBinaryWriter, ResourcePath paramChannelPath)
	{
		paramBinaryWriter.writeString("channel_path", paramChannelPath.toString());
	}
	
	public static final ResourcePath readChannelPath(BinaryReader paramBinaryReader)
	{
		return new ResourcePath(paramBinaryReader.readField("channel_path").stringValue());
	}
	
	/**
	 * A null msg_id gives null rather than a TextKey.
	 */
	public static TextKey readMessageRef(BinaryReader paramBinaryReader)
	{
		String str;
		if ((str = readMsgId(paramBinaryReader)) == null)
			return null;
		return new TextKey(str);
	}
	
	public static String readMsgId(BinaryReader paramBinaryReader)
	{
		return paramBinaryReader.readTypedField("msg_id", 10).textValue();
	}
	
	/**
	 * Same blank-to-null rule as MessageFields.readTextOrNull, applied to app_id.
	 */
	public static final String readAppId(BinaryReader paramBinaryReader)
	{
		String str;
		
		if (StringUtil.isBlank(str = paramBinaryReader.readField("app_id").textValue()))
			str = null;
		
		return str;
	}
	
	/**
	 * writeAppId, writeServiceId and writeToMod each emit one text field under a fixed name.
	 */
	public static final void writeAppId(BinaryWriter paramBinaryWriter, String paramString)
	{
		paramBinaryWriter.writeText("app_id", paramString);
	}
	
	public static final void writeServiceId(BinaryWriter paramBinaryWriter, String paramString)
	{
		paramBinaryWriter.writeText("service_id", paramString);
	}
	
	public static final void writeToMod(BinaryWriter paramBinaryWriter, String paramString)
	{
		paramBinaryWriter.writeText("to_mod", paramString);
	}
}
