package unnamed;

public final class RequestOptions {
  public short kind = 0;
  public short version = 1;
  public short mode = 1;
  public String title;
  public String summary;
  public String[] labels = null;
  public String[] options = null;
  public String[] paths = null;

  /**
   * Only mode 1, 3 or 4 passes. The default mode 1 is valid.
   */
  public void validate() {
    switch (this.mode) {
      case 1:
      case 3:
      case 4:
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Kind must be 0 or 1. Destination rejects other kinds through this check.
   */
  public static final void validateType(final short aKind) {
    switch (aKind) {
      case 0:
      case 1:
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

}
