package unnamed;

/**
 * A message sent to another node; only the "to" address is read.
 */
public class AddressedMessage {
    public Jid to;

    public AddressedMessage(Jid to, String toApp, String toMod) {
        this.to = to;
    }
}
