package unnamed;

/**
 * Receives the result codes of the enabler check (see NotificationsEnablerUpdater).
 */
public interface EnablerResultListener {

    void handleStateChange(int stateCode);
}
