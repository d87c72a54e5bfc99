/*
 * Holds one feed's title and id, plus public fields for icon data, a category code and a category
 * name. The title-and-id constructor rejects nulls and sets code to -1, while the empty
 * constructor leaves every field at its default. parseCommon turns a message whose event name is
 * Common into a two-element name/value pair.
 */
package unnamed;

import java.io.IOException;

/**
 * A feed source: its title and id, its icon data (data), category id (code) and category name
 * (message).
 */
public class FeedSource {
	public String id = null;
    public String title = null;

    public String data = null;
	public int code;
	public String message = null;

	public FeedSource(String title, String id) {
		code = -1;
		if ((title == null) || (id == null)) {
			throw new IllegalArgumentException();
		}
		this.title = title;
		this.id = id;
	}
	
	public FeedSource() {
	}

	public final String getId() {
		return id;
	}

	public final int getCode() {
		return code;
	}

	public final String getMessage() {
		return message;
	}

	/**
	 * Reads buf from 0 to len and returns {"Error", status} or {"ProtocolVersion", version}. Any
	 * other event or message name, a version node that does not match, or a parse or I/O failure
	 * leaves result null and ends in IllegalArgumentException.
	 */
	public static String[] parseCommon(final byte[] buf, int len) {
		String[] result = null;

		try {
			final BinaryReader reader = new BinaryReader(buf, 0, len);
			
			reader.setTagState("event", 14);
			if (reader.findChild("name").getText().equalsIgnoreCase("Common")) {
				reader.setTagState("message", 14);
				String messageName = reader.findChild("name").getText();
				
				if (messageName.equalsIgnoreCase("Error")) {
					String error = reader.findChild("status").getValue();
					result = new String[] { "Error", error };
				} else if (messageName.equalsIgnoreCase("ProtocolVersion")) {
					final MessageField node = reader.nextChild();
					if (
						(node != null) &&
						(node.type == 10) &&
						(node.name.equals("version") || node.name.equals("versions"))
					) {
						String version = node.getValue();
						result = new String[] { "ProtocolVersion", version };
					}
				}
			}
			reader.setTagState("message", -2);
			reader.setTagState("event", -2);
		} catch (ParseException e) {
			result = null;
		} catch (IOException e) {
			result = null;
		}

		if (result == null) {
			throw new IllegalArgumentException("Invalid common message");
		}

		return result;
	}
}
