/*
 * Holds a path that is either empty or starts with '/', has no trailing '/', '%' or '?', is at
 * most 255 characters long and yields a parseable JID through getJid. create builds one from a JID
 * with no node and an optional name.
 */
package unnamed;

public final class ResourcePath {
  private String path;

  public static ResourcePath create(final Jid aJid, final String aName) {
    ResourcePath result;

    // Only JIDs without a node are accepted. For domain "host" and name "feed" the path is
    // "/host/feed", and toBareJid drops any resource.
    if (aJid.node == null ? true : false) {
      result = new ResourcePath('/' + aJid.toBareJid().toString() 
              + (aName == null ? "" : ('/' + aName)));
    } else {
      throw new IllegalArgumentException(); 
    }
    return result;
  }

  public ResourcePath(final String aPath) {
    this.path = aPath;

    if (this.path == null)
      throw new IllegalArgumentException();
    if (this.path.length() > 0) {
      if (aPath.charAt(0) != '/')
        throw new IllegalArgumentException();

      if (aPath.charAt(aPath.length() - 1) == '/')
        throw new IllegalArgumentException();

      if (aPath.indexOf('%') >= 0 || aPath.indexOf('?') != -1)
        throw new IllegalArgumentException();
      if (aPath.length() > 255)
        throw new IllegalArgumentException();

      // Called only to validate: a segment that is not a valid JID makes the Jid constructor
      // throw.
      getJid();
    }
  }

  public final Jid getJid() {
    String[] items;

    if (this.path.length() == 1)
      return null;

    items = StringUtil.splitPath(this.path);
    if (items.length < 2)
      return null;

    return new Jid(items[1]);
  }

  public final String toString() {
    return this.path;
  }

  public final int hashCode() {
    final int result;

    result = this.path.hashCode();
    return result;
  }

  public final boolean equals(final Object aObject) {
    final boolean result;

    if (aObject == this)
      return true;
    if (aObject == null)
      return false;
    if (aObject.getClass() != this.getClass())
      return false;
    final ResourcePath other;

    other = (ResourcePath) aObject;
    // Compare JID parts
    result = NamedValue.objectsEqual(this.getJid(),other.getJid());
    if (result) {
      int index1, index2;
      // Compare path entry names
      index1 = this.path.indexOf('/',1);
      index2 = other.path.indexOf('/',1);
      if (index1 != -1 && index2 != -1) {
        return this.path.substring(index1).equals(other.path.substring(index2));
      } else if (index1 == -1 && index2 == -1) {
        // Both paths consist of the JID entry only
        return true;
      }
    }
    return false;
  }

}
