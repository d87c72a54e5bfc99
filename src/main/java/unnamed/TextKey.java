/*
 * Wraps a string as a key whose equality, hash and string form all come from that text.
 */
package unnamed;

public final class TextKey {
    private final String text;

    public TextKey(String text) {
        this.text = text;
    }

    public final String toString() {
        return this.text;
    }

    public final int hashCode() {
        return this.text.hashCode();
    }

    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TextKey other = (TextKey)obj;
        // Two keys with null text are equal; a null text never equals a non-null one.
        if (this.text == null) {
            if (other.text != null)
                return false;
        } else if (!this.text.equals(other.text)) {
            return false;
        }
        return true;
    }
}
