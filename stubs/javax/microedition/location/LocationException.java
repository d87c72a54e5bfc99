// Stand-in for the phone's platform API (JSR-179 location).
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
