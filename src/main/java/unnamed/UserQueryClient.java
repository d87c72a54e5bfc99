package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Vector;

public final class UserQueryClient extends ServiceConnection
{
	private int transId;

	private Vector listeners = new Vector();

	private Vector notes = new Vector();

	private static final String[] noteTypes = { "UserQueryNoteError", "UserQueryNoteWarning", "UserQueryNoteInformation", "UserQueryNoteConfirmation" };

	private static final String[] notifyTypes = { "ResponseNotify" };

	public static UserQueryClient create() throws IOException
	{
		UserQueryClient localUserQueryClient = new UserQueryClient();
		localUserQueryClient.connect();
		return localUserQueryClient;
	}

	private UserQueryClient()
	{
		// Passes the service URL, a version string and ResponseNotify as the only notification
		// type to ServiceConnection.
		super("localmsg://nokia.user-query", "1.0", notifyTypes);
	}

	/**
	 * Each note is read under the notes lock but cancelled outside it; the size recheck stops the
	 * loop if the vector shrank meanwhile. Cancelled notes stay in the vector.
	 */
	public final void close()
	{
		super.close();

		for (int i = 0; i < this.notes.size(); i++)
		{
			PendingNote localPendingNote;

			synchronized (this.notes)
			{
				if (i >= this.notes.size())
					break;

				localPendingNote = (PendingNote) this.notes.elementAt(i);
			}

			localPendingNote.cancel();
		}

		this.listeners.removeAllElements();
	}

	/**
	 * A null listener throws NullPointerException; one already registered is not added again.
	 */
	public final void addListener(UserQueryListener paramUserQueryListener)
	{
		checkNotNull(paramUserQueryListener);

		synchronized (this.listeners)
		{
			if (!this.listeners.contains(paramUserQueryListener))
				this.listeners.addElement(paramUserQueryListener);
		}
	}

	/**
	 * Blocks in requestNote until the service completes the note or the client is closed.
	 */
	public final void showNote(int noteType, String text, String secondText) throws IOException, UserQueryException
	{
		requestNote("ShowNote", 0, noteType, text, "note_options", new String[]
				{ "text_display2", secondText }, false);
	}

	/**
	 * Returns at once with the service's object id, which removeNote takes; the end of the note
	 * reaches listeners through onWaitNoteRemoved.
	 */
	public final long showWaitNote(String text, String secondText, String cancelKeyText) throws IOException, UserQueryException
	{
		checkNotNull(text);

		PendingNote localPendingNote = requestNote("ShowWaitNote", 1, 0, text, "wait_note_options", new String[]
				{ "text_display2", secondText, "cancel_key_text", cancelKeyText }, true);

		return localPendingNote.id;
	}

	/**
	 * kind is the note kind kept on PendingNote, which picks the Remove* event. noteType
	 * picks the note_type entry. options holds name/value pairs and must have an even
	 * length.
	 */
	private PendingNote requestNote(String eventName, int kind, int noteType, String text, String optionsName, String[] options, boolean async) throws IOException, UserQueryException
	{
		checkNotNull(text);

		try
		{
			DataEncoder localDataEncoder = new DataEncoder("Conv-BEB");

			int i = writeHeader(eventName, localDataEncoder);

			// Only plain notes (kind 0) carry note_type; a noteType outside 0 to 3 throws
			// IllegalArgumentException before anything is sent, though a transaction id is already
			// used.
			if (kind == 0)
				switch (noteType)
				{
					case 0:
					case 1:
					case 2:
					case 3:
						localDataEncoder.put(10, "note_type", noteTypes[noteType]);
						break;

					default:
						throw new IllegalArgumentException("Invalid note type");
				}

			localDataEncoder.put(11, "text_display1", text);

			localDataEncoder.putStart(15, optionsName);

			// Pairs with a null or empty value are left out, e.g. text_display2 with null gives an
			// empty options struct.
			for (int j = 0; j < options.length; j += 2)
			{
				if ((options[(j + 1)] == null) || (options[(j + 1)].length() <= 0))
					continue;

				localDataEncoder.put(11, options[j], options[(j + 1)]);
			}

			localDataEncoder.putEnd(15, optionsName);

			localDataEncoder.putEnd(14, "event");

			DataDecoder localDataDecoder = sendRequest(localDataEncoder.getData(), i);

			// Throws UserQueryException carrying the status text unless the status is "Ok".
			long l = parseResponse(localDataDecoder, true);

			localDataDecoder.getEnd(14);

			// The note is tracked before any wait, so completeNote can find it when the
			// ResponseNotify arrives.
			PendingNote localPendingNote = new PendingNote(kind, l, async);

			this.notes.addElement(localPendingNote);

			// Synchronous callers block here until completion or close; the result string is
			// dropped.
			if (!async)
				localPendingNote.getResult();

			return localPendingNote;
		}
		catch (MessageException localMessageException)
		{
			throw messageError(localMessageException);
		}
	}

	/**
	 * An unknown id throws UserQueryException(2). The note stays tracked until a ResponseNotify for it
	 * arrives.
	 */
	public final void removeNote(long paramLong) throws IOException, UserQueryException
	{
		String str = null;

		PendingNote localPendingNote;

		if ((localPendingNote = findNote(paramLong)) == null)
			throw new UserQueryException(2);

		// Picks the removal event from the stored kind, e.g. a wait note (kind 1) sends
		// RemoveWaitNote.
		switch (localPendingNote.type)
		{

			case 0:
				str = "RemoveNote";
				break;

			case 1:
				str = "RemoveWaitNote";
				break;

			case 2:
				str = "RemoveQuery";
				break;

			case 3:
				str = "RemoveTextViewer";
		}
		try
		{
			DataEncoder localDataEncoder = new DataEncoder("Conv-BEB");

			int i = writeHeader(str, localDataEncoder);

			localDataEncoder.put(7, "object_id", paramLong);

			localDataEncoder.putEnd(14, "event");

			DataDecoder localDataDecoder = sendRequest(localDataEncoder.getData(), i);

			// Only the status is checked; no object id is read.
			parseResponse(localDataDecoder, false);

			localDataDecoder.getEnd(14);
		}
		catch (MessageException localMessageException)
		{
			throw messageError(localMessageException);
		}
	}

	/**
	 * Only ResponseNotify events are handled. The object_id is matched against pending notes and
	 * the status string becomes the result. Listeners are told only for notes created with
	 * async set.
	 */
	protected final void onMessage(byte[] data)
	{
		DataDecoder localDataDecoder = new DataDecoder("Conv-BEB", data, 0, data.length);

		localDataDecoder.getStart(14);

		if ("ResponseNotify".equalsIgnoreCase(localDataDecoder.getString(13)))
		{
			PendingNote localPendingNote;

			// The object id is read before the status string; completeNote also drops the note
			// from tracking.
			if (((localPendingNote = completeNote(localDataDecoder.getInteger(7), localDataDecoder.getString(10))) != null) && (localPendingNote.async))
				notifyListeners(localPendingNote);
		}
	}

	/**
	 * Nothing is reported when the result is null. Listeners are fetched one index at a time under
	 * the lock and called outside it; query and text viewer callbacks get keyIndex of the status,
	 * e.g. "select" gives 3.
	 */
	private void notifyListeners(PendingNote paramPendingNote)
	{
		if (paramPendingNote.result == null)
			return;

		for (int i = 0; i < this.listeners.size(); i++)
		{
			UserQueryListener localUserQueryListener;

			synchronized (this.listeners)
			{
				if (i >= this.listeners.size())
					break;

				localUserQueryListener = (UserQueryListener) this.listeners.elementAt(i);
			}

			switch (paramPendingNote.type)
			{
				case 0:
					localUserQueryListener.onNoteRemoved();
					break;

				case 1:
					localUserQueryListener.onWaitNoteRemoved();
					break;

				case 2:
					localUserQueryListener.onQueryResult(keyIndex(paramPendingNote.result));
					break;

				case 3:
					localUserQueryListener.onTextViewerClosed(keyIndex(paramPendingNote.result));
			}
		}
	}

	/**
	 * Completes and removes the first note whose id matches and returns it; null when none
	 * matches.
	 */
	private PendingNote completeNote(long paramLong, String paramString)
	{
		synchronized (this.notes)
		{
			for (int i = 0; i < this.notes.size(); i++)
			{
				PendingNote localPendingNote;

				if (!(localPendingNote = (PendingNote) this.notes.elementAt(i)).complete(paramLong, paramString))
					continue;

				this.notes.removeElementAt(i);

				return localPendingNote;
			}

			return null;
		}
	}

	/**
	 * Looks a note up by id without removing it.
	 */
	private PendingNote findNote(long paramLong)
	{
		synchronized (this.notes)
		{
			for (int i = 0; i < this.notes.size(); i++)
			{
				PendingNote localPendingNote;

				if ((localPendingNote = (PendingNote) this.notes.elementAt(i)).id != paramLong)
					continue;

				return localPendingNote;
			}

			return null;
		}
	}

	/**
	 * Counts 1, 2 up to 65535, then wraps to 0, so ids stay within 16 bits.
	 */
	private synchronized int nextTransId()
	{
		this.transId += 1;

		if (this.transId > 65535)
			this.transId = 0;

		return this.transId;
	}

	/**
	 * Opens the event struct, which the caller must close with putEnd(14, "event"), and returns
	 * the transaction id for sendRequest.
	 */
	private int writeHeader(String eventName, DataEncoder encoder)
	{
		int i = nextTransId();

		encoder.putStart(14, "event");

		encoder.put(13, "name", eventName);

		encoder.put(5, "trans_id", i);

		return i;
	}

	private static final void checkNotNull(Object paramObject)
	{
		if (paramObject == null)
			throw new NullPointerException();
	}

	/**
	 * Reads the status string first and then, if asked, the object id; -1 is returned when no id
	 * is read. Any status other than "Ok", ignoring case, throws UserQueryException carrying that
	 * status.
	 */
	private static final long parseResponse(DataDecoder decoder, boolean paramBoolean) throws IOException, UserQueryException
	{
		long l = -1L;

		String str = decoder.getString(10);

		if (paramBoolean)
			l = decoder.getInteger(7);

		if ("Ok".equalsIgnoreCase(str))
			return l;

		throw new UserQueryException(str);
	}

	private static final IOException messageError(MessageException paramMessageException)
	{
		return new IOException("Message error: " + paramMessageException);
	}

	// Index of the given key name in UserQueryListener.keyNames, or 0 when not found.
	static int keyIndex(String paramString)
	{
		// A null name also gives 0, since equalsIgnoreCase(null) is false.
		for (int i = 0; i < UserQueryListener.keyNames.length; i++)
		{
			if (UserQueryListener.keyNames[i].equalsIgnoreCase(paramString))
				return i;
		}

		return 0;
	}

}
