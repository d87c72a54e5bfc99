/*
 * Parses a node@domain/resource string into separate parts, where node and resource may be null
 * but domain is always set once construction succeeds. It rejects empty or over-long parts and
 * characters from fixed tables. equals and hashCode compare domain and node without regard to case
 * and resource exactly. toBareJid drops the resource by parsing the rebuilt string again.
 */
package unnamed;

// Represents a XMPP JID
public final class Jid {

  /**
   * Package-visible so that ResourcePath.create can test for a node directly.
   */
  final String node;
  private final String domain;
  private final String resource;

  public Jid(final String aJid) {
    int index1, index2;

    if (aJid == null)
      throw new IllegalArgumentException("JID not valid: JID cannot be null");

    index1 = aJid.indexOf('@');
    // Uses the first '@' and the first '/'. If the '@' comes after the '/', as in "d/r@x", the
    // start index passes the end below and the constructor throws.
    this.node = index1 != -1 ? aJid.substring(0, index1) : null;

    index2 = aJid.indexOf('/');
    this.resource = index2 != -1 ? aJid.substring(index2 + 1) : null;

    // The domain lies between '@' and '/', defaulting to the string start and end. For
    // "user@host/res" that is indexes 5 to 9, giving "host".
    index1 = index1 != -1 ? index1 + 1 : 0;
    index2 = index2 != -1 ? index2 : aJid.length();

    // This also catches an empty domain such as "a@/r", where both indexes are 2.
    if (index1 >= index2) {
      throw new IllegalArgumentException("Malformed JID: " + aJid);
    }
    this.domain = aJid.substring(index1, index2);

    // validate
    if (this.toString().length() > 255) {
      throw new IllegalArgumentException("JID too long (255 max)");
    }
    // node
    if (this.node != null) {
      if (this.node.length() == 0) {
        throw new IllegalArgumentException("JID not valid (node empty)");
      }
      if (this.node.length() > 255) {
        throw new IllegalArgumentException(
            "JID not valid (node too long).");
      }
      if (!hasNoIllegalChars(this.node)) {
        throw new IllegalArgumentException(
            "JID not valid (node contains illegal characters).");
      }
    }
    // domain
    if (this.domain == null || this.domain.length() == 0) {
      throw new IllegalArgumentException(
          "JID not valid (domain empty).");
    }
    if (this.domain.length() > 255) {
      throw new IllegalArgumentException(
          "JID not valid (domain too long).");
    }
    if (!hasNoIllegalChars(this.domain)) {
      throw new IllegalArgumentException(
          "JID not valid (domain contains illegal characters).");
    }
    // resource
    if (this.resource != null) {
      if (this.resource.length() == 0) {
        throw new IllegalArgumentException(
            "JID not valid (resource empty)");
      }
      if (this.resource.length() > 255) {
        throw new IllegalArgumentException(
            "JID not valid (resource too long).");
      }
      // Resources get only the control-character check, so spaces and further '/' characters are
      // accepted there.
      if (!hasOnlyValidChars(this.resource)) {
        throw new IllegalArgumentException(
            "JID not valid (domain contains illegal characters).");
      }
    }
  }

  /**
   * Rebuilds node@domain and parses it again, so the result passes the same validation and has no
   * resource.
   */
  public final Jid toBareJid() {
    final StringBuffer buffer;

    buffer = new StringBuffer();
    if (node != null)
      buffer.append(this.node).append('@');
    buffer.append(this.domain);
    return new Jid(buffer.toString());
  }

  /**
   * Rejects a string that contains any code in the table, then also requires hasOnlyValidChars;
   * used for node and domain.
   */
  private static boolean hasNoIllegalChars(final String aString) {
    final int[] chars;

    chars = new int[] { // space
        32, 160, 5760, 8192, 8193, 8194, 8195, 8196, 8197, 8198, 8199, 8200,
          8201, 8202, 8203, 8239, 8287, 12288,
          // "&'/:<>@
          '\"', // 34
          '&', // 38
          '\'', // 39
          '/', // 47
          ':', // 58
          '<', // 60
          '>', // 62
          '@' // 64
        };
    for (int index = 0; index < chars.length; index++) {
      if (aString.indexOf(chars[index]) != -1)
        return false;
    }
    return hasOnlyValidChars(aString);
  }

  private static boolean hasOnlyValidChars(final String aString) {
    for (int index = 0, count = aString.length(); index < count; index++) {
      final char c;

      c = aString.charAt(index);
      if (c <= 31 || (c >= 127 && c <= 159)) {
        return false;
      }
    }
    return true;
  }

  public final String toString() {
    final StringBuffer buffer;

    buffer = new StringBuffer();

    if (node != null) {
      buffer.append(this.node).append('@');
    }
    buffer.append(this.domain);
    if (resource != null) {
      buffer.append('/').append(this.resource);
    }
    return buffer.toString();
  }

  public final boolean equals(final Object aOther) {
    final boolean result;

    if (this == aOther)
      return true;
    if (aOther == null || getClass() != aOther.getClass()) {
      return false;
    }
    final Jid otherJid;

    otherJid = (Jid) aOther;
    result = NamedValue.stringsEqualIgnoreCase(otherJid.domain,this.domain)
        && NamedValue.stringsEqualIgnoreCase(otherJid.node,this.node)
        && NamedValue.objectsEqual(otherJid.resource,this.resource);
    return result;
  }

  public final int hashCode() {
    int result;

    // Lower-casing before hashing keeps hashCode consistent with the case-insensitive equals for
    // domain and node.
    result = 31 + ((this.domain == null) ? 0 : this.domain.toLowerCase().hashCode());
    result = 31 * result + ((this.node == null) ? 0 : this.node.toLowerCase().hashCode());
    result = 31 * result + ((this.resource == null) ? 0 : this.resource.hashCode());
    return result;
  }
}
