// Stand-in for the phone's platform API (JSR-179 location).
package javax.microedition.location;

public class Coordinates {
    private final double latitude;
    private final double longitude;

    /**
     * Unlike JSR-179's Coordinates, no latitude or longitude range check.
     */
    Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
