/*
 * Tracks one outstanding note by id: a thread blocks in getResult until complete stores a result
 * for that id or cancel marks the note done, each waking waiters with notifyAll on this object.
 */
package unnamed;

final class PendingNote
{
	public final int type;

	public final long id;

	public final boolean async;

	public String result = null;

	boolean done;

	public PendingNote(int paramInt, long paramLong, boolean paramBoolean)
	{
		this.type = paramInt;
		this.async = paramBoolean;
		this.id = paramLong;
	}

	public final String getResult()
	{
		synchronized (this)
		{
			// Interrupts are ignored and the wait resumes; after cancel the result is null.
			while ((!this.done) && (this.result == null))
			{
				try
				{
					super.wait();
				}
				catch (InterruptedException localInterruptedException)
				{
				}
			}

		}

		return this.result;
	}

	public final void cancel()
	{
		synchronized (this)
		{
			this.done = true;

			this.result = null;

			super.notifyAll();
		}
	}

	/**
	 * Only a matching id stores the result and returns true, so callers can search a list with it.
	 */
	public final boolean complete(long paramLong, String paramString)
	{
		if (paramLong == this.id)
		{
			synchronized (this)
			{
				this.result = paramString;

				super.notifyAll();
			}

			return true;
		}

		return false;
	}
}
