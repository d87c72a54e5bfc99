package unnamed;

import java.io.IOException;

/**
 * Monitors the status of other applications over localmsg://nokia.app-status and reports it to
 * one StatusListener: each StatusNotify event carries the state and the application's suite name.
 */
public final class AppStatusService extends ClientBase {
    private StatusListener listener;

    private AppStatusService() {
        super("localmsg://nokia.app-status", "1.0", new String[] { "StatusNotify" });
    }

    public static AppStatusService create() throws IOException {
        AppStatusService service = new AppStatusService();
        service.initVersion();
        return service;
    }

    /**
     * Replaces the listener; the service reports only once this has returned.
     */
    public final void subscribe(StatusListener listener) throws IOException {
        this.listener = listener;
        subscribeTo(null);
    }

    protected final void handleMessage(byte[] data) throws IOException {
        BinaryReader reader = new BinaryReader(data, 0, data.length);
        reader.expect("event", 14);
        reader.field("name", 13).readText();
        String state = reader.field("state", 10).readText();
        ApplicationData application = new ApplicationData();
        application.name = reader.field("app_name", 10).readText();
        this.listener.onStatus(state, application);
    }
}
