package unnamed;

public abstract interface UserQueryListener
{
	/**
	 * Matched case-insensitively by UserQueryClient.keyIndex, whose index the query and text viewer
	 * callbacks get. Index 0 also stands for "not found".
	 */
	public static final String keyNames[] =
		{ "Exit", "Cancel", "Option", "Select" };
	
	public abstract void onNoteRemoved();

	public abstract void onWaitNoteRemoved();

	public abstract void onQueryResult(int key);

	public abstract void onTextViewerClosed(int key);
}
