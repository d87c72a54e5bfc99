package unnamed;

/**
 * Monitors the status of other applications and reports it to one StatusListener. This device
 * has no source of such reports, so the listener is only kept until close.
 */
public final class CameraService {

    private StatusListener listener;

    public static CameraService create() {
        return new CameraService();
    }

    public final void subscribe(StatusListener listener) {
        this.listener = listener;
    }

    public final void close() {
        this.listener = null;
    }
}
