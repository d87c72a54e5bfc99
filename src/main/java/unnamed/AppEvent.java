package unnamed;

/**
 * Receives the result codes of the enabler check (see NotificationsEnablerUpdater).
 */
public interface AppEvent {

    void handleStateChange(int stateCode);
}
