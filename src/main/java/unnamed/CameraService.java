package unnamed;

/**
 * Monitors the status of other applications and reports it to one StatusListener. This device
 * has no source of such reports, so nothing is ever reported.
 */
public final class CameraService {

    public static CameraService create() {
        return new CameraService();
    }

    public final void subscribe(StatusListener listener) {
    }

    public final void close() {
    }
}
