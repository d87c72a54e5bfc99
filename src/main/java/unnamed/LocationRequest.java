package unnamed;

import com.nokia.mid.location.LocationUtil;

import javax.microedition.location.Coordinates;
import javax.microedition.location.LocationProvider;

/**
 * One position request to the phone's location API with the given positioning method and
 * assistance server. requestFix answers 0 with a fix or -1 without one.
 */
public final class LocationRequest {
    private final int method;
    private final String server;
    private LocationFix fix = null;

    public LocationRequest(int method, String server, byte flags) {
        this.method = method;
        this.server = server;
    }

    /**
     * Blocks until the phone answers. Any failure, including a phone without the location
     * classes, gives -1.
     */
    public final int requestFix(boolean retry) {
        try {
            LocationProvider provider = LocationUtil.getLocationProvider(new int[] {method}, server);
            Coordinates coords = provider.getLocation(50000).getQualifiedCoordinates();
            fix = new LocationFix(coords.getLatitude(), coords.getLongitude());
            return 0;
        } catch (Throwable t) {
            return -1;
        }
    }

    public final LocationFix getFix() {
        return fix;
    }
}
