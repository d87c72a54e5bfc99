package unnamed;

/**
 * Receives status changes of other applications: "Exited", "SwitchedToBackground" or
 * "Uninstalled".
 */
public interface StatusListener {

    void onStatus(String state, ApplicationData data);
}
