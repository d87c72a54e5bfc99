/*
 * Message item that exposes a long timestamp and a MessagePayload extension.
 */
package unnamed;

public interface Stanza {

  public long getTimestamp();

  public MessagePayload getExtension();

}
