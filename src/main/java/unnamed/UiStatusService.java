package unnamed;

/**
 * Reports changes of device UI properties, such as "power_saving", to one listener per property.
 * This device has no source of such reports, so nothing is ever reported.
 */
public final class UiStatusService {

    public static UiStatusService create() {
        return new UiStatusService();
    }

    public final void subscribe(String key, PropertyListener listener) {
    }

    public final void close() {
    }
}
