package unnamed;

/**
 * A reply that does not answer the request it was matched to.
 */
public final class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
