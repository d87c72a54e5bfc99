/*
 * Holds one position as a latitude and longitude in degrees, fixed at construction by
 * LocationRequest and read back through the two getters.
 */
package unnamed;

/**
 * A position obtained by LocationRequest, in degrees.
 */
public final class LocationFix {
    private final double latitude;
    private final double longitude;

    LocationFix(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }
}
