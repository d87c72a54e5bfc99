/*
 * Pairs a bare JID with a type code that must be 0 to 5, with value equality so that affiliations
 * can serve as set or map keys.
 */
package unnamed;

public final class Affiliation {
  public Jid jid;
  public short type;

  public Affiliation(final Jid aJid, final short aType) {
    if (aJid == null) {
      throw new NullPointerException();
    }

    // Only the bare form is kept, so two JIDs that differ only by resource give equal
    // affiliations.
    this.jid = aJid.toBareJid();
    switch (aType) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        this.type = aType;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  public final boolean equals(final Object aObject) {
    boolean result;

    if (this == aObject) {
      return true;
    }
    if (aObject == null || this.getClass() != aObject.getClass()) {
      return false;
    }
    final Affiliation other;

    other = (Affiliation) aObject;
    result = this.type == other.type && NamedValue.objectsEqual(this.jid,other.jid);
    return result;
  }

  public final int hashCode() {
    int result;

    result = this.jid == null ? 0 : this.jid.hashCode();
    result = result * 31 + this.type;
    return result;
  }
}
