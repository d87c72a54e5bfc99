/*
 * Finds which MIDlet-<n> application property describes the running MIDlet by comparing each
 * entry's class name with the MIDlet's class name, then records that n with the MIDlet-Name and
 * MIDlet-Vendor properties.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class MidletInfo
{
	public int midletIndex;

	public String name;

	public String midletName;

	public String vendor;

	private String className;

	private MidletInfo()
	{
	}

	/**
	 * An entry needs at least three comma-separated fields: the trimmed first is the name, the
	 * trimmed third the class name; fewer give null.
	 */
	private static MidletInfo parseEntry(String paramString)
	{
		String[] arrayOfString;

		if (((arrayOfString = CanvasItemAdapter.splitString(paramString, ',')) == null) || (arrayOfString.length <= 2))
			return null;

		MidletInfo localMidletInfo;

		(localMidletInfo = new MidletInfo()).name = arrayOfString[0].trim();

		arrayOfString[1].trim();

		localMidletInfo.className = arrayOfString[2].trim();

		return localMidletInfo;
	}

	public static final MidletInfo load(MIDlet paramMIDlet)
	{
		String str;
		MidletInfo localMidletInfo;

		str = paramMIDlet.getClass().getName();

		// Probes MIDlet-1, MIDlet-2 and onward, skipping entries that are missing, too short or
		// name another class.
		for (int i = 1;; i++)
		{
			localMidletInfo = parseEntry(paramMIDlet.getAppProperty(new StringBuffer().append("MIDlet-").append(i).toString()));

			if ((localMidletInfo == null) || (!str.equals(localMidletInfo.className)))
				continue;

			localMidletInfo.midletIndex = i;

			localMidletInfo.midletName = paramMIDlet.getAppProperty("MIDlet-Name");

			localMidletInfo.vendor = paramMIDlet.getAppProperty("MIDlet-Vendor");

			return localMidletInfo;
		}
	}
}
