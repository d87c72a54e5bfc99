package unnamed;

/**
 * A request the user-query service refused: an unknown note id (code) or a status other than "Ok".
 */
public final class UserQueryException extends Exception {
    public UserQueryException(int code) {
        super("Error " + code);
    }

    public UserQueryException(String status) {
        super(status);
    }
}
