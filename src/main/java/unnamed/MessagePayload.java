/*
 * Carries a payload string with a key. toString returns the payload. Equality compares key and
 * value through NamedValue.objectsEqual, while the hash uses only the value, so equal payloads
 * share a hash.
 */
package unnamed;

public final class MessagePayload {
    private String key;

    public String value;

    /**
     * value is assigned before the null check, but the throw aborts construction, so no payload
     * with a null value is created here.
     */
    public MessagePayload(String value, String key, String body) {
        this.value = value;
        this.key = key;
        if (value == null)
            throw new NullPointerException("Payload cannot be null");
    }

    public final String toString() {
        return this.value;
    }

    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MessagePayload other = (MessagePayload)obj;
        if (NamedValue.objectsEqual(this.key, other.key) && NamedValue.objectsEqual(this.value, other.value))
            return true;
        return false;
    }

    public final int hashCode() {
        // value is public and can be set to null later, which gives a hash of 0.
        if (this.value == null)
            return 0;
        return this.value.hashCode();
    }
}
