package unnamed;

/**
 * A message field that is missing or of the wrong type.
 */
public final class ParseException extends RuntimeException {
    public ParseException(String message) {
        super(message);
    }
}
