// Stand-in for the phone's platform API (JSR-179 location).
package javax.microedition.location;

/**
 * The machine has no GPS, so the fix is the place given by the system properties
 * stub.location.latitude and stub.location.longitude.
 */
public class LocationProvider {
    public LocationProvider() {
    }

    /** Without both properties, or with a value that is not a number, there is no fix. */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        String latitude = System.getProperty("stub.location.latitude");
        String longitude = System.getProperty("stub.location.longitude");
        if (latitude == null || longitude == null) {
            throw new LocationException("No position: stub.location.latitude/longitude not set");
        }
        try {
            return new Location(new Coordinates(Double.parseDouble(latitude), Double.parseDouble(longitude)));
        } catch (NumberFormatException e) {
            throw new LocationException("No position: " + e.getMessage());
        }
    }
}
