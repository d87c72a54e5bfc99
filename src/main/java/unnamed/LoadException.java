package unnamed;

/**
 * A request the user-query service refused: an unknown note id (code) or a status other than "Ok".
 */
public final class LoadException extends Exception {
    public LoadException(int code) {
        super("Error " + code);
    }

    public LoadException(String status) {
        super(status);
    }
}
