/*
 * Mutable set of channel settings whose public fields are read directly. validate checks only the
 * subscribe access model, and validateType checks the kind code that Destination also uses.
 */
package unnamed;

public final class ChannelConfig {
  public short type = 0;
  public short pubAccessModel = 1;
  public short subAccessModel = 1;
  public String title;
  public String description;
  public String[] publishApps = null;
  public String[] blockedApps = null;
  public String[] subscribeApps = null;

  /**
   * Only sub access model 1, 3 or 4 passes. The default 1 is valid.
   */
  public void validate() {
    switch (this.subAccessModel) {
      case 1:
      case 3:
      case 4:
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Only 0 or 1 passes; any other kind throws IllegalArgumentException.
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
