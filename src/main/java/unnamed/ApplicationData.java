package unnamed;

/**
 * Describes another application whose status is reported to a StatusListener.
 */
public final class ApplicationData {

    // suite name, for example "OviBrowser" or "Notifications"
    public String name;
}
