package unnamed;

/**
 * Receipt message sent with the SendReceipt command; it carries no addressing of its own.
 */
public final class ReceiptMessage extends AddressedMessage {
    /**
     * Passes null for all three values AddressedMessage takes.
     */
    public ReceiptMessage() {
        super(null, null, null);
    }
}
