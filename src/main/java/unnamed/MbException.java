/*
 * Checked exception that carries only an integer reason code, read through getReason and shown by
 * toString; its message is always null.
 */
package unnamed;

public final class MbException extends Exception {
  private final int reason;

  public MbException(final int aReason) {
    this(aReason, null);
  }

  private MbException(final int aReason, final String aDetailMessage) {
    super((String) null);
    this.reason = aReason;
  }

  public final int getReason() {
    return this.reason;
  }

  public final String toString() {
    final StringBuffer result;

    result = new StringBuffer();
    result.append("MbException[reason=");
    result.append(this.reason);
    result.append(']');
    return result.toString();
  }

}
