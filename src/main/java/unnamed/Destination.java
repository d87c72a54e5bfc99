/*
 * Value object that names a target by resource path, optional name and a kind checked by
 * ChannelConfig.validateType; equality covers all three fields.
 */
package unnamed;

public class Destination {
  private ResourcePath path;
  private short kind;
  private String name;

  public Destination(final ResourcePath aPath, final String aName, final short aKind) {
    if (aPath == null) {
      throw new NullPointerException("Path not defined");
    }
    ChannelConfig.validateType(aKind);
    this.path = aPath;
    this.name = aName;
    this.kind = aKind;
  }

  public boolean equals(final Object aObject) {
    boolean result;

    if (aObject == this)
      return true;

    if (aObject == null)
      return false;
    // The class must match exactly, so a subclass instance is never equal to a Destination even
    // with the same fields.
    if (aObject.getClass() != Destination.class)
      return false;
    final Destination other;

    other = (Destination) aObject;
    if (other.kind != this.kind)
      return false;
    if (!NamedValue.objectsEqual(this.name,other.name))
      return false;
    result = NamedValue.objectsEqual(this.path,other.path);
    return result;
  }

  public int hashCode() {
    int result;

    // The constructor forbids a null path, so no check is needed here; a null name adds nothing to
    // the hash.
    result = this.path.hashCode();
    if (this.name != null) {
      result = result * 31 + this.name.hashCode();
    }
    result = result * 31 + this.kind;
    return result;
  }

}
