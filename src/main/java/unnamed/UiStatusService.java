package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Reports changes of device UI properties, such as "power_saving", to one listener per property,
 * over localmsg://nokia.ui-status: each PropertyNotify event carries the key and its values.
 */
public final class UiStatusService extends ClientBase {
    // key → PropertyListener
    private final Hashtable listeners = new Hashtable();

    private UiStatusService() {
        super("localmsg://nokia.ui-status", "1.0", new String[] { "PropertyNotify" });
    }

    public static UiStatusService create() throws IOException {
        UiStatusService service = new UiStatusService();
        service.initVersion();
        return service;
    }

    public final void subscribe(String key, PropertyListener listener) throws IOException {
        this.listeners.put(key, listener);
        subscribeTo(key);
    }

    protected final void handleMessage(byte[] data) throws IOException {
        BinaryReader reader = new BinaryReader(data, 0, data.length);
        reader.expect("event", 14);
        reader.field("name", 13).readText();
        String key = reader.field("key", 10).readText();
        String[] values = (String[]) reader.field("values", 15).readValue(10);
        PropertyListener listener = (PropertyListener) this.listeners.get(key);
        if (listener != null)
            listener.onChange(key, values);
    }
}
