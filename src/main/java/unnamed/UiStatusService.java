package unnamed;

import java.util.Hashtable;

/**
 * Reports changes of device UI properties, such as "power_saving", to one listener per property.
 * This device has no source of such reports, so the listeners are only kept until close.
 */
public final class UiStatusService {

    private Hashtable listeners = new Hashtable();

    public static UiStatusService create() {
        return new UiStatusService();
    }

    public final void subscribe(String key, PropertyListener listener) {
        listeners.put(key, listener);
    }

    public final void close() {
        listeners.clear();
    }
}
