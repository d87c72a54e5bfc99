/*
 * Hashtable that can remember insertion order for chosen keys: putTracked appends the key to a
 * list on request, remove and clear keep that list in step, and takeOldestKey hands out tracked
 * keys oldest first.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class OrderedHashtable extends Hashtable
{
	private Vector keys = null;

	/**
	 * A key put twice with tracking is listed twice; remove drops only its first occurrence.
	 */
	public final Object putTracked(Object paramObject1, Object paramObject2, boolean paramBoolean)
	{
		Object localObject = super.put(paramObject1, paramObject2);

		if (paramBoolean)
		{
			if (this.keys == null)
				this.keys = new Vector();

			this.keys.addElement(paramObject1);
		}

		return localObject;
	}

	public final Object remove(Object paramObject)
	{
		Object localObject = super.remove(paramObject);

		if (this.keys != null)
		{
			this.keys.removeElement(paramObject);

			if (this.keys.size() == 0)
				this.keys = null;
		}

		return localObject;
	}

	public final void clear()
	{
		super.clear();

		this.keys = null;
	}

	/**
	 * Removes and returns the earliest tracked key but keeps its mapping in the table; null when
	 * nothing is tracked.
	 */
	public final Object takeOldestKey()
	{
		if (this.keys == null)
			return null;

		Object localObject;
		localObject = this.keys.elementAt(0);

		this.keys.removeElementAt(0);

		if (this.keys.size() == 0)
			this.keys = null;

		return localObject;
	}
}
