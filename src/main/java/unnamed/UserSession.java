package unnamed;

import java.io.IOException;

public final class UserSession extends ResourceTable {

    /**
     * Lazily opens the session for the last name given to loadClass. An IOException leaves it
     * null, and the next call tries again.
     */
    public static final UserSession getInstance() {
        if ((instance == null) && (userName != null)) {
            try {
                instance = new UserSession(userName);
            } catch (IOException e) {
            }
        }
        return instance;
    }

    private UserSession(String name) throws IOException {
        super(name);
    }

    /**
     * The name is stored only if opening the session succeeds.
     */
    public static final void loadClass(String name) throws IOException {
        instance = new UserSession(name);
        userName = name;
    }
    private static UserSession instance;
    private static String userName;
}
