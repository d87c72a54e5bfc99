package unnamed;

/**
 * Simple container associating a string name with an integer value and state flags,
 * with null-safe comparison helpers.
 */
public class NamedValue {
	public String name;                                // Associated string identifier
	public int value;                                  // Integer value storage
	
	long timestamp;                                   // Optional timestamp
	boolean active;                                   // Activation state flag
	
	public NamedValue(String name, int value, boolean active) {
		// Only this constructor sets timestamp to -1. The empty one leaves it 0, name null and
		// active false.
		timestamp = -1;
		this.name = name;
		this.value = value;
		this.active = active;
	}
	
	public NamedValue() {
		
	}

	public final int getValue() {
		return value;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Null-safe equality comparison for Object references.
	 * 
	 * @param a First object to compare
	 * @param b Second object to compare
	 * @return true if both are null or both are non-null and equal
	 */
	public static boolean objectsEqual(Object a, Object b) {
		// a == b also covers both null. equals runs only on a non-null a, so a null b is decided
		// by a.equals(null).
		return 
			(a == b)
				||
			((a != null) && a.equals(b));
	}
	
	/**
	 * Case-insensitive null-safe string comparison utility.
	 * 
	 * @param lhs First string to compare
	 * @param rhs Second string to compare
	 * @return true if both strings are null or both are non-null and equal (ignoring case)
	 */
	public static boolean stringsEqualIgnoreCase(String lhs, String rhs) {
		// Exactly one null argument gives false.
		return
			(lhs == rhs)
				||
			((lhs != null) && (rhs != null) && lhs.equalsIgnoreCase(rhs));
	}
}
